/*
 * Fills the shared SessionState fields from SessionStore before the kids screen uses them. Each
 * field is loaded only when it is missing or empty, so values already in memory are kept. A load
 * that returns null leaves the field as it was.
 */
package app.listeners

import com.example.unitv.activities.KidsActivity
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore

class KidsDataPreloader(private val activity: KidsActivity) {
    /**
     * This does store reads in sequence; KidsScreenInitializer runs it on the IO dispatcher.
     */
    fun run() {
        // currentUser is checked only for null, while the collections below are also reloaded when
        // they are empty.
        if (SessionState.currentUser == null) SessionStore.loadCurrentUser(activity)?.let { SessionState.currentUser = it }
        if (SessionState.watchlist.isNullOrEmpty()) SessionStore.loadWatchlist(activity)?.let { SessionState.watchlist = it }
        if (SessionState.history.isNullOrEmpty()) SessionStore.loadHistory(activity)?.let { SessionState.history = it }
        if (SessionState.continueWatching.isNullOrEmpty()) SessionStore.loadContinueWatching(activity)?.let { SessionState.continueWatching = it }
        if (SessionState.favorites.isNullOrEmpty()) SessionStore.loadFavorites(activity)?.let { SessionState.favorites = it }
        if (SessionState.recentSearches.isNullOrEmpty()) SessionStore.loadRecentSearches(activity)?.let { SessionState.recentSearches = it }
        if (SessionState.downloads.isNullOrEmpty()) SessionStore.loadDownloads(activity)?.let { SessionState.downloads = it }
    }
}
