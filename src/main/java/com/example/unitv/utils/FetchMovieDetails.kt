package com.example.unitv.utils

/**
 * The language argument is passed through to the details request, so the response follows the
 * caller's locale.
 */
suspend fun fetchMovieDetails(movieId: Int, language: String): MovieResponse =
    TmdbSupport.api.getMovieDetails(movieId, "YOUR_TMDB_API_KEY", language)
