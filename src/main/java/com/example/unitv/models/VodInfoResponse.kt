package com.example.unitv.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** XC get_vod_info. backdrop_path comes as a text or as a list of URLs. */
data class VodInfoResponse(
    val info: VodInfo? = null,
    @SerializedName("movie_data") val movieData: MovieData? = null,
)

/**
 * backdropPath stays a JsonElement because it comes as a string or as an array. A String field
 * would make Gson fail on the array form.
 */
data class VodInfo(
    val plot: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    val cast: String? = null,
    @SerializedName("imdb_rating") val imdbRating: String? = null,
    val rating: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("backdrop_path") val backdropPath: JsonElement? = null,
)

/**
 * Repeats some info fields. Either block may be missing, so both are nullable.
 */
data class MovieData(
    @SerializedName("releasedate") val releaseDate: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    val cast: String? = null,
    val rating: String? = null,
)
