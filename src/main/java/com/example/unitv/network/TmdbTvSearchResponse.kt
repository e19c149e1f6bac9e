/*
 * Wraps search matches; a missing list defaults to empty.
 */
package com.example.unitv.network

data class TmdbTvSearchResponse(
    val results: List<TmdbTvShow> = emptyList()
)
