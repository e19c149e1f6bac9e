/*
 * Reads the cached payload off the main thread, then branches on whether anything was read. With a
 * snapshot, each field is copied into SessionState, a progress message is shown, and the home load
 * is started. Without one, the activity is told to reload both live TV and VOD/series data.
 */
package app.listeners

import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadCacheCoroutine(
    private val activity: MainActivity
) {

    suspend operator fun invoke() {
        // Only the read runs on Dispatchers.IO; invoke resumes on the caller's dispatcher, so the
        // SessionState writes and UI calls below run there.
        val cacheSnapshot = withContext(Dispatchers.IO) {
            ReadCachedPayloadCoroutine(activity)()
        }

        if (cacheSnapshot != null) {
            SessionState.currentUser = cacheSnapshot.userInfo
            SessionState.watchlist = cacheSnapshot.liveCategories
            SessionState.history = cacheSnapshot.streams
            SessionState.continueWatching = cacheSnapshot.vodCategories
            SessionState.favorites = cacheSnapshot.vodStreams
            SessionState.recentSearches = cacheSnapshot.seriesCategories
            SessionState.downloads = cacheSnapshot.series

            activity.showLoadingMessage(
                if (cacheSnapshot.fromCache) {
                    "Cache carregado. Preparando tela inicial..."
                } else {
                    "Preparando tela inicial..."
                }
            )

            // The home load is launched in the activity's lifecycle scope, not awaited, so invoke
            // returns at once and the load is cancelled when that lifecycle ends.
            activity.lifecycleScope.launch {
                LoadHomeCoroutine(activity)()
            }
        } else {
            activity.showLoadingMessage("Primeiro acesso detectado. Carregando lista...")
            activity.reloadData(reloadLiveTv = true, reloadVodSeries = true)
        }
    }
}
