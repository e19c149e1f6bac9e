/*
 * Looks up a movie on TMDB from a title and optional year text and returns the screen data of the
 * first candidate whose details load, or null. Terms come from TmdbSupport.buildSearchTerms, each
 * search goes through safeApiCall, and pickBestMovie chooses among the results before
 * fetchMovieDetails runs.
 */
package com.example.unitv.utils

import android.util.Log
import kotlinx.coroutines.CancellationException

// Tries every search term in both languages, first with the year and then without it
suspend fun findMovieJob(title: String, yearText: String?): ScreenData? {
    // A blank title returns null before any network call.
    if (title.isBlank()) return null
    return try {
        val year = TmdbSupport.extractYear(yearText)
        val terms = TmdbSupport.buildSearchTerms(title)
        TmdbSupport.logDebug("findMovie title='$title' year=$year imdbId=${null} tmdbId=${null}")
        for (term in terms) {
            for (language in listOf("pt-BR", "en-US")) {
                val byYear = TmdbSupport.safeApiCall {
                    movieSearchWithYear(term, year, language)
                }
                val candidate1 = TmdbSupport.pickBestMovie(byYear?.body()?.results.orEmpty(), term, year)
                if (candidate1 != null) {
                    val result = TmdbSupport.fetchMovieDetails(candidate1.id, Keys.TMDB_API_KEY)
                    // If details fail for a candidate, the loop carries on with the next search.
                    if (result != null) return result
                }

                val byNoYear = TmdbSupport.safeApiCall {
                    movieSearchWithoutYear(term, language)
                }
                // The year still goes to pickBestMovie here, so it can still steer the choice.
                val candidate2 = TmdbSupport.pickBestMovie(byNoYear?.body()?.results.orEmpty(), term, year)
                if (candidate2 != null) {
                    val result = TmdbSupport.fetchMovieDetails(candidate2.id, Keys.TMDB_API_KEY)
                    if (result != null) return result
                }
            }
        }
        null
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the Throwable catch below does not turn a cancelled
        // coroutine into null.
        throw e
    } catch (t: Throwable) {
        Log.e("TMDB_SUPPORT", "Erro em findMovie()", t)
        null
    }
}
