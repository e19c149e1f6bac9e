package app.listeners

import com.example.unitv.activities.CanaisActivity

/**
 * Aciona o carregamento de conteúdos na tela de canais / guia de programação.
 *
 * @param activity A instância da CanaisActivity que iniciou o processo.
 */
class ChannelsLoaderStep(private val activity: CanaisActivity) {
    /**
     * Solicita o carregamento dos canais ao objeto de dados da tela.
     */
    suspend fun run() {
        // value is read on each run, so the view model in use at that moment handles the load.
        val viewModel = activity.viewModel
        viewModel.loadChannels()
    }
}
