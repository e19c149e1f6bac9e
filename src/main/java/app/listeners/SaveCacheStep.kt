package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe na [MainActivity] a mensagem de salvamento dos dados no cache.
 *
 * @param activity A instância da MainActivity que iniciou o processo.
 * @param showFirstMessage Indica se a mensagem deve ser exibida como texto de status.
 * @param showSecondMessage Indica se a mensagem deve ser exibida como mensagem de carregamento.
 */
class SaveCacheStep(
    private val activity: MainActivity,
    private val showFirstMessage: Boolean,
    private val showSecondMessage: Boolean
) {
    /**
     * Executa a exibição da mensagem sobre o salvamento no cache.
     */
    suspend fun run() {
        // The flags are independent: both true shows the message twice, both false shows nothing.
        if (showFirstMessage) {
            activity.setStatusText("Salvando dados no cache...")
        }
        // Checked after the status text, so that update comes first when both flags are set.
        if (showSecondMessage) {
            activity.showLoadingMessage("Salvando dados no cache...")
        }
    }
}
