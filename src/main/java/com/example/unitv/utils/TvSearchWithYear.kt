/*
 * Searches TMDB TV shows by query, year and language with API_KEY.
 */
package com.example.unitv.utils

suspend fun tvSearchWithYear(query: String, year: Int?, language: String) =
    TmdbSupport.api.searchTv(apiKey = API_KEY, query = query, year = year, language = language)
