package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The catalogue's disk cache: one JSON file per payload under the app's files, and the owner
 * ("server|user") in prefs AppCacheSmall / cache_owner_v1 that warmUpFromDisk checks.
 */
object SessionStore {
    val gson = Gson()

    /**
     * Files are named cache_<name>.json. clear(context) deletes every cache_ file in filesDir.
     */
    private fun file(context: Context, name: String) = File(context.filesDir, "cache_$name.json")

    /**
     * Replaces the whole file. A write failure throws to the caller.
     */
    private fun save(context: Context, name: String, value: Any) = file(context, name).writeText(gson.toJson(value))

    /**
     * reified lets TypeToken capture the full generic type, such as List<LiveStream>. A missing or
     * unreadable file gives null, not an empty list.
     */
    private inline fun <reified T> load(context: Context, name: String): T? {
        val f = file(context, name)
        if (!f.exists()) return null
        return try { gson.fromJson<T>(f.readText(), object : TypeToken<T>() {}.type) } catch (_: Exception) { null }
    }

    fun saveUserInfo(context: Context, user: UserInfo) = save(context, "user", user)
    fun loadUserInfo(context: Context): UserInfo? = load(context, "user")

    fun saveLiveCategories(context: Context, list: List<LiveCategory>) = save(context, "live_categories", list)
    fun loadLiveCategories(context: Context): List<LiveCategory>? = load(context, "live_categories")

    fun saveLiveStreams(context: Context, list: List<LiveStream>) = save(context, "live_streams", list)
    fun loadLiveStreams(context: Context): List<LiveStream>? = load(context, "live_streams")

    fun saveVodCategories(context: Context, list: List<VodCategory>) = save(context, "vod_categories", list)
    fun loadVodCategories(context: Context): List<VodCategory>? = load(context, "vod_categories")

    fun saveVodStreams(context: Context, list: List<VodStream>) = save(context, "vod_streams", list)
    fun loadVodStreams(context: Context): List<VodStream>? = load(context, "vod_streams")

    fun saveSeries(context: Context, list: List<Series>) = save(context, "series", list)
    fun loadSeries(context: Context): List<Series>? = load(context, "series")

    fun saveSeriesCategories(context: Context, list: List<SeriesCategory>) = save(context, "series_categories", list)
    fun loadSeriesCategories(context: Context): List<SeriesCategory>? = load(context, "series_categories")

    /** Marks the cache as this server's and user's. */
    fun saveCredentials(context: Context, baseUrl: String, username: String) {
        context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE).edit()
            .putString("cache_owner_v1", baseUrl.trim() + "|" + username.trim())
            .apply()
    }

    /** The session held in memory ([SessionState]); the disk cache stays. */
    fun clear() = SessionState.clear()

    fun clear(context: Context) {
        // listFiles gives null on an I/O error, and then nothing is deleted.
        context.filesDir.listFiles { f -> f.name.startsWith("cache_") }?.forEach { it.delete() }
        // Removes every key in AppCacheSmall, the owner included.
        context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE).edit().clear().apply()
    }

    // The same payloads under the other names their callers use.
    fun saveUser(context: Context, user: UserInfo) = saveUserInfo(context, user)
    fun loadCurrentUser(context: Context) = loadUserInfo(context)
    fun readUserInfo(context: Context) = loadUserInfo(context)
    fun load(context: Context) = loadUserInfo(context)
    /**
     * Names and payloads differ here: watchlist returns live categories, history live streams,
     * continueWatching VOD categories, and downloads series.
     */
    fun loadWatchlist(context: Context) = loadLiveCategories(context)
    fun readLiveCategories(context: Context) = loadLiveCategories(context)
    fun watchlist(context: Context) = loadLiveCategories(context)
    fun loadLiveChannels(context: Context) = loadLiveStreams(context)
    fun loadHistory(context: Context) = loadLiveStreams(context)
    fun readStreams(context: Context) = loadLiveStreams(context)
    fun getCachedStreams(context: Context) = loadLiveStreams(context)
    fun history(context: Context) = loadLiveStreams(context)
    fun loadContinueWatching(context: Context) = loadVodCategories(context)
    fun readVodCategories(context: Context) = loadVodCategories(context)
    fun continueWatching(context: Context) = loadVodCategories(context)
    fun loadVodMovies(context: Context) = loadVodStreams(context)
    fun loadMovies(context: Context) = loadVodStreams(context)
    fun loadVod(context: Context) = loadVodStreams(context)
    fun readVodStreams(context: Context) = loadVodStreams(context)
    fun loadLocalItems(context: Context) = loadVodStreams(context)
    /**
     * Returns VOD streams. This has nothing to do with FavoritesStore's ids.
     */
    fun loadFavorites(context: Context) = loadVodStreams(context)
    fun favorites(context: Context) = loadVodStreams(context)
    fun readSeries(context: Context) = loadSeries(context)
    fun loadDownloads(context: Context) = loadSeries(context)
    fun loadRecentItems(context: Context) = loadSeries(context)
    fun downloads(context: Context) = loadSeries(context)
    fun readSeriesCategories(context: Context) = loadSeriesCategories(context)
    fun loadRecentSearches(context: Context) = loadSeriesCategories(context)
    fun recentSearches(context: Context) = loadSeriesCategories(context)
    fun saveAccount(context: Context, baseUrl: String, username: String) = saveCredentials(context, baseUrl, username)
    /**
     * saveChannels stores VOD streams, saveFavorites and saveSeriesList store series, and
     * saveHistory stores live streams.
     */
    fun saveChannels(context: Context, list: List<VodStream>) = saveVodStreams(context, list)
    fun saveFavorites(context: Context, list: List<Series>) = saveSeries(context, list)
    fun saveHistory(context: Context, list: List<LiveStream>) = saveLiveStreams(context, list)
    fun saveSeriesList(context: Context, list: List<Series>) = saveSeries(context, list)
}
