package com.example.unitv.models

import app.adapters.CategoryItem
import com.google.gson.annotations.SerializedName

/** XC category rows (get_live_categories, get_vod_categories, get_series_categories). */
data class LiveCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int = 0,
) : CategoryItem

/**
 * Same fields as LiveCategory. It is kept as its own type so each Retrofit call has its own list
 * type.
 */
data class VodCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int = 0,
) : CategoryItem

/**
 * Its categoryId is the value that Series.categoryId holds.
 */
data class SeriesCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int = 0,
) : CategoryItem
