/*
 * Searches TMDB TV shows by query and language, with year passed as null.
 */
package com.example.unitv.utils

suspend fun tvSearchWithoutYear(query: String, language: String) =
    TmdbSupport.api.searchTv(apiKey = API_KEY, query = query, year = null, language = language)
