package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An XC series (get_series); Serializable because screens hand it on in an Intent extra ("serie"). */
data class Series(
    @SerializedName("series_id") val seriesId: Int,
    val name: String,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    @SerializedName("rating_5based") val rating5Based: Double? = null,
    val releaseDate: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    val categoryName: String? = null,
) : Serializable
