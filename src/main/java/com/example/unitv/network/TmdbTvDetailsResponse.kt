/*
 * Carries one show's details: titles, synopsis, season count, air date, rating, runtimes, genres,
 * image paths and two credit forms.
 */
package com.example.unitv.network

/**
 * Every property defaults to null or an empty list, so it can be built with no arguments.
 */
data class TmdbTvDetailsResponse(
    val name: String? = null,
    val original_name: String? = null,
    val overview: String? = null,
    val number_of_seasons: Int? = null,
    val first_air_date: String? = null,
    val vote_average: Double? = null,
    val episode_run_time: List<Int> = emptyList(),
    val genres: List<TmdbGenre> = emptyList(),
    val poster_path: String? = null,
    val backdrop_path: String? = null,
    val aggregate_credits: TmdbAggregateCredits? = null,
    val credits: TmdbCredits? = null
)
