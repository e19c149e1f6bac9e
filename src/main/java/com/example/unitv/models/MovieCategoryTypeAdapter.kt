/*
 * Reads and writes MovieCategory JSON. It accepts snake_case and camelCase keys, and also a plain
 * name key for the category name, and substitutes defaults for anything missing or unusable.
 * Output always has the three snake_case keys, including parent_id even when it holds the -1
 * fallback.
 */
package com.example.unitv.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MovieCategoryTypeAdapter : JsonDeserializer<MovieCategory>, JsonSerializer<MovieCategory> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MovieCategory {
        val obj = json.asJsonObject

        val categoryId = obj.optStringSafe("category_id", "categoryId", default = "")
        // Keys are tried in order, so category_name wins over name when both are present and not
        // null.
        val categoryName = obj.optStringSafe("category_name", "categoryName", "name", default = "Sem categoria")
        // -1 is returned when no key yields an integer, for example when parent_id is null, blank
        // or "x"; a value of 0 stays 0.
        val parentId = obj.optIntSafe("parent_id", "parentId", default = -1)

        return MovieCategory(
            categoryId = categoryId,
            categoryName = categoryName,
            parentId = parentId
        )
    }

    override fun serialize(
        src: MovieCategory,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("category_id", src.categoryId)
            addProperty("category_name", src.categoryName)
            addProperty("parent_id", src.parentId)
        }
    }
}
