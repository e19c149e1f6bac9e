/*
 * Searches TMDB movies by query, year and language with API_KEY.
 */
package com.example.unitv.utils

suspend fun movieSearchWithYear(query: String, year: Int?, language: String) =
    TmdbSupport.api.searchMovie(apiKey = API_KEY, query = query, year = year, language = language)
