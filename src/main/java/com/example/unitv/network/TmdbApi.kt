package com.example.unitv.network

import com.example.unitv.utils.LazyValueFactory
import com.example.unitv.utils.Keys
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** TMDB's API v3; the key is the setting Keys.TMDB_API_KEY. */
interface TmdbApi {
    @GET("search/movie")
    suspend fun searchMovie(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("year") year: Int? = null,
        @Query("language") language: String? = null,
    ): Response<MovieSearchResponse>

    @GET("search/tv")
    suspend fun searchTv(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("first_air_date_year") year: Int? = null,
        @Query("language") language: String? = null,
    ): Response<TmdbTvSearchResponse>

    /**
     * append_to_response=credits returns the cast in the same answer, which fills credits.
     * Retrofit adds api_key and language after this fixed query.
     */
    @GET("movie/{id}?append_to_response=credits")
    suspend fun getMovieDetails(
        @Path("id") movieId: Int,
        @Query("api_key") apiKey: String = Keys.TMDB_API_KEY,
        @Query("language") language: String?,
    ): Response<MovieResponse>

    /**
     * Fetches both aggregate_credits and credits in one request.
     */
    @GET("tv/{id}?append_to_response=aggregate_credits,credits")
    suspend fun getTvDetails(
        @Path("id") tvId: Int,
        @Query("api_key") apiKey: String = Keys.TMDB_API_KEY,
        @Query("language") language: String?,
    ): Response<TmdbTvDetailsResponse>

    companion object {
        fun create(): TmdbApi = LazyValueFactory(3).invoke() as TmdbApi
    }
}

/**
 * Defaults give Gson a no-arg constructor, so a missing results is an empty list.
 */
data class MovieSearchResponse(val results: List<TmdbMovie> = emptyList())

data class TmdbMovie(
    val id: Int,
    val title: String? = null,
    val original_title: String? = null,
    val release_date: String? = null,
    val popularity: Double? = null,
)

/**
 * poster_path and backdrop_path are image paths that must be joined to TMDB's image base URL.
 */
data class MovieResponse(
    val overview: String? = null,
    val release_date: String? = null,
    val genres: List<TmdbGenre> = emptyList(),
    val vote_average: Double? = null,
    val runtime: Int? = null,
    val poster_path: String? = null,
    val backdrop_path: String? = null,
    val credits: TmdbCredits? = null,
)

data class TmdbGenre(val name: String? = null)

data class TmdbCredits(val cast: List<TmdbCast> = emptyList())

data class TmdbAggregateCredits(val cast: List<TmdbCast> = emptyList())

data class TmdbRole(val character: String? = null)

/**
 * roles holds the characters that aggregate_credits lists for each person.
 */
data class TmdbCast(
    val name: String? = null,
    val character: String? = null,
    val profile_path: String? = null,
    val roles: List<TmdbRole> = emptyList(),
)
