/*
 * Movie category that fulfils the CategoryItem contract. Its JSON goes through
 * MovieCategoryTypeAdapter, which sets parentId to -1 when no usable value is found.
 */
package com.example.unitv.models

import app.adapters.CategoryItem
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JsonAdapter(MovieCategoryTypeAdapter::class)
data class MovieCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
) : CategoryItem
