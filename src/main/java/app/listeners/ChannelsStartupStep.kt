package app.listeners

import com.example.unitv.activities.CanaisActivity
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Inicializador dos canais e listas ao abrir a tela de transmissão.
 *
 * Restaura do armazenamento local os dados da sessão que ainda não estão em memória
 * e, em seguida, aciona o carregamento dos canais na thread principal.
 *
 * @param activity O contêiner do painel de canais ao vivo.
 */
class ChannelsStartupStep(private val activity: CanaisActivity) {
    /**
     * Restaura a sessão e inicia o carregamento dos canais.
     */
    suspend fun run() {
        // Only fields missing from memory are restored, so newer in-memory data is never
        // overwritten.
        if (SessionState.currentUser == null) {
            SessionStore.loadUserInfo(activity)?.let { SessionState.currentUser = it }
        }
        // An empty list counts as missing too; a stored null result leaves the field as it was.
        if (SessionState.favorites.isNullOrEmpty()) {
            SessionStore.loadFavorites(activity)?.let { SessionState.favorites = it }
        }
        if (SessionState.history.isNullOrEmpty()) {
            SessionStore.loadHistory(activity)?.let { SessionState.history = it }
        }
        // Loading is switched to the main thread, as the view model is reached through the
        // activity.
        withContext(Dispatchers.Main) {
            ChannelsLoaderStep(activity).run()
        }
    }
}
