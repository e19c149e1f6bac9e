/*
 * Holds the session's loaded content in process-wide mutable fields, with property aliases that
 * delegate to them. Each alias reads and writes its backing field. clear() resets every field and
 * then drops the VOD category cache. init() loads stored data through FavoritesStore.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

object SessionState {
    @JvmField var currentUser   : UserInfo? = null
    /**
     * Go by the types, not the names: watchlist holds live categories, history holds live streams,
     * continueWatching holds VOD categories, favorites holds VOD streams, downloads holds series,
     * and recentSearches holds series categories.
     */
    @JvmField var watchlist     : List<LiveCategory>  = emptyList()
    @JvmField var history       : List<LiveStream>   = emptyList()
    @JvmField var continueWatching: List<VodCategory> = emptyList()
    @JvmField var favorites     : List<VodStream>  = emptyList()
    @JvmField var downloads     : List<Series>  = emptyList()
    @JvmField var recentSearches: List<SeriesCategory>        = emptyList()

    // The same lists under the names the screens read them by.
    var vodCategories by this::continueWatching
    var filmes by this::favorites
    var series by this::downloads
    var seriesCategories by this::recentSearches
    var serieCategories by this::recentSearches
    /**
     * loaded is backed by SessionWarmupState.ready, so clear() leaves it unchanged.
     */
    var loaded by SessionWarmupState::ready
    var userInfo by this::currentUser
    var liveCategories by this::watchlist
    var liveStreams by this::history
    var cachedStreams by this::history
    var channels by this::favorites
    /**
     * Several aliases share one field. For example, assigning vodStreams also replaces what
     * favorites, filmes and channels return.
     */
    var vodStreams by this::favorites
    var seriesList by this::downloads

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
     * Loads the lists that FavoritesStore keeps for the given context.
     */
    fun init(context: Context) {
        FavoritesStore.load(context)
        FavoritesStore.loadHistory(context)
        FavoritesStore.loadFavorites(context)
    }
}
