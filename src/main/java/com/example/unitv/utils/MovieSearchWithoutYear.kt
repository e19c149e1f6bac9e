/*
 * Searches TMDB movies by query and language, with year passed as null.
 */
package com.example.unitv.utils

suspend fun movieSearchWithoutYear(query: String, language: String) =
    TmdbSupport.api.searchMovie(apiKey = API_KEY, query = query, year = null, language = language)
