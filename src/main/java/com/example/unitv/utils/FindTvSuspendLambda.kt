/*
 * Looks up a TV show on TMDB by title and returns its details as ScreenData, or null if nothing is
 * found. For each term from buildSearchTerms it tries pt-BR, then en-US. For each language it
 * searches once with the year from extractYear and once without it. It returns the first candidate
 * chosen by pickBestTvShow whose details fetch is not null.
 */
package com.example.unitv.utils

import android.util.Log
import kotlinx.coroutines.CancellationException
import com.example.unitv.network.TmdbTvSearchResponse

internal suspend fun TmdbSupport.findTv(title: String, yearText: String): ScreenData? {
    if (title.isBlank()) return null
    return try {
        val year = extractYear(yearText)
        val titles = buildSearchTerms(title)
        logDebug("findTv title='$title' year=$year imdbId=null tmdbId=null")

        val languages = listOf("pt-BR", "en-US")
        for (candidateTitle in titles) {
            for (language in languages) {
                val response = instance.safeApiCall {
                    instance.service.searchTv(
                        apiKey = Keys.TMDB_API_KEY,
                        query = candidateTitle,
                        language = language,
                        year = year
                    )
                }
                // A null response, or a body that is not a TmdbTvSearchResponse, counts as an
                // empty result list, so the search moves on instead of failing.
                val tvResults = (response?.body() as? TmdbTvSearchResponse)?.results ?: emptyList()
                val candidate = pickBestTvShow(tvResults, candidateTitle, year)
                if (candidate != null) {
                    val details = instance.fetchTvDetails(candidate.id, Keys.TMDB_API_KEY)
                    // When the details come back null, the search goes on to the next query rather
                    // than stopping.
                    if (details != null) return details
                }

                // Sem resultado com o ano: repete a busca sem o ano no mesmo idioma
                val responseWithoutYear = instance.safeApiCall {
                    instance.service.searchTv(
                        apiKey = Keys.TMDB_API_KEY,
                        query = candidateTitle,
                        language = language
                    )
                }
                val tvResultsWithoutYear =
                    (responseWithoutYear?.body() as? TmdbTvSearchResponse)?.results ?: emptyList()
                // The parsed year is still passed to pickBestTvShow here, though this search was
                // not filtered by it.
                val candidateWithoutYear = pickBestTvShow(tvResultsWithoutYear, candidateTitle, year)
                if (candidateWithoutYear != null) {
                    val details = instance.fetchTvDetails(candidateWithoutYear.id, Keys.TMDB_API_KEY)
                    if (details != null) return details
                }
            }
        }
        null
    } catch (e: CancellationException) {
        // Rethrown first so the Throwable catch below does not swallow coroutine cancellation.
        throw e
    } catch (t: Throwable) {
        Log.e("TMDB_SUPPORT", "Erro em findTv()", t)
        null
    }
}
