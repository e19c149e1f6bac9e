/*
 * Fills SearchActivity's two search sources, preferring the in-memory session lists and reading
 * stored items only when a list is empty. It then runs an empty search to show the first results.
 */
package app.listeners

import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchResultsLoader(
    private val activity: SearchActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Load both local search datasets on IO, then hand them to the activity.
        val cachedFavorites = withContext(Dispatchers.IO) {
            // ifEmpty reads storage only when the session list is empty; a null load becomes an
            // empty list.
            SessionState.favorites.ifEmpty {
                SessionStore.loadLocalItems(activity) ?: emptyList()
            }
        }
        val cachedDownloads = withContext(Dispatchers.IO) {
            SessionState.downloads.ifEmpty {
                SessionStore.loadRecentItems(activity) ?: emptyList()
            }
        }

        // These assignments run on the caller's dispatcher after both IO blocks have finished, one
        // after the other.
        activity.allMovies = cachedFavorites
        activity.allSeries = cachedDownloads
        activity.performSearch("")
    }
}
