/*
 * Requests one movie's details by id and language through TmdbSupport.api, passing
 * Keys.TMDB_API_KEY, and returns the response body.
 */
package com.example.unitv.utils

import com.example.unitv.network.MovieResponse

suspend fun fetchMovieDetails(movieId: Int, language: String): MovieResponse =
    TmdbSupport.api.getMovieDetails(movieId, Keys.TMDB_API_KEY, language).body()!!
