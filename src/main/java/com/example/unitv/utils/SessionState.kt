package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.UserInfo

object SessionState {
    var currentUser   : UserInfo? = null
    var watchlist     : List<FavoriteItem>  = emptyList()
    var history       : List<HistoryItem>   = emptyList()
    var continueWatching: List<ContinueWatchingItem> = emptyList()
    var favorites     : List<FavoriteItem>  = emptyList()
    var downloads     : List<DownloadItem>  = emptyList()
    var recentSearches: List<String>        = emptyList()

    /**
     * Lists are replaced, not mutated, so lists held elsewhere keep their old contents.
     */
    fun clear() {
        watchlist         = emptyList()
        history           = emptyList()
        continueWatching  = emptyList()
        favorites         = emptyList()
        recentSearches    = emptyList()
        downloads         = emptyList()
        currentUser       = null
        // Failures while dropping the category cache are ignored
        try {
            VodCategoryCache.clear()
        } catch (e: Exception) {
        }
    }
    /**
     * Loads only favorites and history data. The other lists stay as they were.
     */
    fun init(context: Context) {
        FavoritesStore.load(context)
        FavoritesStore.loadHistory(context)
        FavoritesStore.loadFavorites(context)
    }
}
