package app.listeners

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore

/**
 * Grava os dados do usuário e as listas recebidas no armazenamento local
 * e os mantém no estado da sessão em memória.
 *
 * @param activity A instância da MainActivity para acesso ao contexto.
 * @param userInfo O objeto de usuário carregado.
 * @param channels A lista gravada como canais.
 * @param favorites A lista gravada como favoritos.
 * @param history A lista gravada como histórico.
 */
class SaveUserDataStep(
    private val activity: MainActivity,
    private val userInfo: UserInfo,
    private val channels: List<VodStream>,
    private val favorites: List<Series>,
    private val history: List<LiveStream>
) {
    /**
     * Grava as informações no armazenamento local e atualiza o estado da sessão.
     */
    suspend fun run() {
        // Every list is persisted before the in-memory session changes, so the session is only
        // updated after all four saves return.
        SessionStore.saveUserInfo(activity, userInfo)
        SessionStore.saveChannels(activity, channels)
        SessionStore.saveFavorites(activity, favorites)
        SessionStore.saveHistory(activity, history)
        SessionState.currentUser = userInfo
        SessionState.channels = channels
        // favorites is placed in SessionState.downloads, not in a favorites field.
        SessionState.downloads = favorites
        SessionState.history = history
    }
}
