package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** XC get_series_info: the series' details and its episodes by season number. */
data class SeriesInfo(
    val info: Series = Series(0, ""),
    val episodes: Map<String, List<Episode>>? = null,
)

/** One episode; XC sends its id as a string. */
data class Episode(
    val id: String,
    val title: String = "",
    @SerializedName("container_extension") val containerExtension: String = "mp4",
    @SerializedName("episode_num") val episodeNum: Int? = null,
    val info: EpisodeInfo? = null,
)

/**
 * Per-episode details. The JSON key movie_image fills image, and either field may be absent.
 */
data class EpisodeInfo(
    val plot: String? = null,
    @SerializedName("movie_image") val image: String? = null,
)
