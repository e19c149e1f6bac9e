package com.example.unitv.models

import com.google.gson.annotations.JsonAdapter

/** An XC movie (get_vod_streams), read and written by VodStreamTypeAdapter. */
@JsonAdapter(VodStreamTypeAdapter::class)
data class VodStream(
    val num: Int = 0,
    val name: String,
    val streamId: Int,
    val streamIcon: String = "",
    val rating: String? = null,
    val rating5Based: Double? = null,
    val added: String? = null,
    val categoryId: String = "",
    val containerExtension: String = "mp4",
    val plot: String? = null,
    val description: String? = null,
    val backdropPath: String? = null,
    val coverBig: String? = null,
    val year: String? = null,
    val releaseDate: String? = null,
    val duration: String? = null,
    val durationSecs: Long? = null,
    val genre: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val id: String? = null,
    val categoryName: String? = null,
) {
    /** When the title was added (the XC "added", epoch seconds). */
    val lastModified: String? get() = added
}
