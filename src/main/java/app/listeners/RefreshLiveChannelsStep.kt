package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe na [MainActivity] a mensagem de atualização dos canais ao vivo.
 *
 * @param activity A instância da MainActivity que iniciou o processo.
 * @param showFirstMessage Indica se a mensagem deve ser exibida como texto de status.
 * @param showSecondMessage Indica se a mensagem deve ser exibida como mensagem de carregamento.
 */
class RefreshLiveChannelsStep(
    private val activity: MainActivity,
    private val showFirstMessage: Boolean,
    private val showSecondMessage: Boolean
) {
    /**
     * Executa a exibição da mensagem sobre a atualização da transmissão ao vivo.
     */
    suspend fun run() {
        // The two flags are independent: both true shows the same text twice, both false shows
        // nothing.
        if (showFirstMessage) {
            activity.setStatusText("Atualizando canais ao vivo...")
        }
        // Checked after the status text, so when both flags are set the status is updated first.
        if (showSecondMessage) {
            activity.showLoadingMessage("Atualizando canais ao vivo...")
        }
    }
}
