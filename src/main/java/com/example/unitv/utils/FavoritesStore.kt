package com.example.unitv.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Favourite ids, kept in prefs AppFavorites as JSON sets: favoriteMovies, favoriteSeries, favoriteLive. */
object FavoritesStore {
    val gson = Gson()

    private fun read(context: Context, key: String): MutableSet<String> {
        val json = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).getString(key, null) ?: return linkedSetOf()
        // A missing, malformed or null-decoding value reads as an empty set, so a bad entry never
        // throws. The LinkedHashSet keeps the stored order.
        return try { gson.fromJson<LinkedHashSet<String>>(json, object : TypeToken<LinkedHashSet<String>>() {}.type) ?: linkedSetOf() } catch (_: Exception) { linkedSetOf() }
    }

    private fun write(context: Context, key: String, ids: Set<String>) {
        context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit().putString(key, gson.toJson(ids)).apply()
    }

    /** Favourite movies. */
    fun load(context: Context): Set<String> = read(context, "favoriteMovies")

    fun getFavoriteMovies(context: Context): Set<String> = load(context)

    /** Adds the movie to the favourites or takes it out; true when it is a favourite now. */
    fun toggle(context: Context, id: String): Boolean {
        val ids = read(context, "favoriteMovies")
        // add is false only for an id already present, which remove then takes out. So a new id
        // gives true and an existing id gives false.
        val added = ids.add(id) || !ids.remove(id)
        write(context, "favoriteMovies", ids)
        return added
    }

    /** Favourite series. */
    fun loadFavorites(context: Context): Set<String> = read(context, "favoriteSeries")

    /** Favourite channels. */
    fun loadHistory(context: Context): Set<String> = getLiveFavorites(context)

    fun getLiveFavorites(context: Context): Set<String> = read(context, "favoriteLive")

    /**
     * Checks channels only, unlike isFavorite, which checks channels, movies and series.
     */
    fun contains(context: Context, id: String): Boolean = id in getLiveFavorites(context)

    /** Every favourite id: channels, movies and series. */
    fun getFavoriteIds(context: Context): Set<String> = getLiveFavorites(context) + load(context) + loadFavorites(context)

    fun favoriteIds(context: Context): Set<String> = getFavoriteIds(context)

    fun isFavorite(context: Context, id: String): Boolean = id in getFavoriteIds(context)
}
