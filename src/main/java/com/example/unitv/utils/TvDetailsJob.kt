/*
 * Fetches TV show details for a TMDB id in en-US with API_KEY.
 */
package com.example.unitv.utils

suspend fun tvDetailsJob(tmdbId: Int) =
    TmdbSupport.api.getTvDetails(tmdbId, API_KEY, "en-US")
