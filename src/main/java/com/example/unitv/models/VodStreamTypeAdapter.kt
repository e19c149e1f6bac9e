/*
 * Converts VodStream objects to and from Gson JSON trees. Reading tolerates several key spellings,
 * fills missing required fields with fixed defaults and turns blank optional text into null.
 * Writing emits one snake_case key per field and skips null optional fields. Every key that
 * writing uses is also among the keys that reading accepts, so output can be read back.
 */
package com.example.unitv.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Register it with a GsonBuilder for VodStream so that both directions go through these methods
 * instead of reflection.
 */
class VodStreamTypeAdapter : JsonDeserializer<VodStream>, JsonSerializer<VodStream> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): VodStream {
        // Gson throws here if the element is not a JSON object, for example an array or a
        // primitive.
        val obj = json.asJsonObject

        // Campos essenciais com tolerância
        val num = obj.optIntSafe(arrayOf("num"), 0)
        // Each helper call takes an array of alternative key names plus a fallback value, so a
        // missing name becomes "Sem nome".
        val name = obj.optStringSafe(arrayOf("name"), "Sem nome")
        // Both snake_case and camelCase spellings are accepted, and 0 stands for an absent id.
        val streamId = obj.optIntSafe(arrayOf("stream_id", "streamId"), 0)

        // URL do poster/capa (aceita variantes comuns)
        val streamIcon = obj.optStringSafe(arrayOf("stream_icon", "streamIcon", "cover_big", "cover", "poster"), "")

        // Rating / datas / outros
        val rating = obj.optStringSafe(arrayOf("rating"), "").let { if (it.isBlank()) null else it }
        // A null fallback keeps a missing rating distinct from a real 0.0.
        val rating5Based = obj.optDoubleSafe(arrayOf("rating_5based", "rating5based"), null)
        val added = obj.optStringSafe(arrayOf("added"), "").let { if (it.isBlank()) null else it }
        val categoryId = obj.optStringSafe(arrayOf("category_id", "categoryId", "category"), "")
        // When no extension key is present, "mp4" is assumed.
        val containerExtension = obj.optStringSafe(arrayOf("container_extension", "containerExtension", "extension"), "mp4")

        // Detalhes adicionais
        val plot = obj.optStringSafe(arrayOf("plot"), "").let { if (it.isBlank()) null else it }
        val description = obj.optStringSafe(arrayOf("description"), "").let { if (it.isBlank()) null else it }
        // Blank strings are turned into null so that serialize later omits them instead of writing
        // empty values.
        val backdropPath = obj.optStringSafe(arrayOf("backdrop_path", "backdrop"), "").let { if (it.isBlank()) null else it }
        // captura cover_big quando presente (ou usa stream_icon como fallback)
        val coverBig = obj.optStringSafe(arrayOf("cover_big", "cover", "poster", "stream_icon"), "").let { if (it.isBlank()) null else it }

        val year = obj.optStringSafe(arrayOf("year"), "").let { if (it.isBlank()) null else it }
        val releaseDate = obj.optStringSafe(arrayOf("release_date", "releasedate"), "").let { if (it.isBlank()) null else it }
        val duration = obj.optStringSafe(arrayOf("duration"), "").let { if (it.isBlank()) null else it }
        // Zero or negative values become null: 0 gives null and 5400 stays 5400.
        val durationSecs = obj.optLongSafe(arrayOf("duration_secs", "durationSecs"), 0L).let { if (it > 0) it else null }
        val genre = obj.optStringSafe(arrayOf("genre"), "").let { if (it.isBlank()) null else it }
        val director = obj.optStringSafe(arrayOf("director"), "").let { if (it.isBlank()) null else it }
        val cast = obj.optStringSafe(arrayOf("cast"), "").let { if (it.isBlank()) null else it }

        // categoryName is read inline with the same blank-to-null rule as the other optional
        // strings.
        return VodStream(
            num = num,
            name = name,
            streamId = streamId,
            streamIcon = streamIcon,
            rating = rating,
            rating5Based = rating5Based,
            added = added,
            categoryId = categoryId,
            containerExtension = containerExtension,
            plot = plot,
            description = description,
            backdropPath = backdropPath,
            coverBig = coverBig,
            year = year,
            releaseDate = releaseDate,
            duration = duration,
            durationSecs = durationSecs,
            genre = genre,
            director = director,
            cast = cast,
            categoryName = obj.optStringSafe(arrayOf("category_name"), "").ifBlank { null }
        )
    }

    /**
     * Only canonical snake_case keys are written, so camelCase or alternative spellings from the
     * input are not preserved.
     */
    override fun serialize(src: VodStream, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val obj = JsonObject()
        // The required fields are always written, even when they still hold their defaults, such
        // as 0 or an empty icon URL.
        obj.addProperty("num", src.num)
        obj.addProperty("name", src.name)
        obj.addProperty("stream_id", src.streamId)
        obj.addProperty("stream_icon", src.streamIcon)
        // Null optional fields are left out entirely, and deserialize turns those missing keys
        // back into null.
        src.rating?.let { obj.addProperty("rating", it) }
        src.rating5Based?.let { obj.addProperty("rating_5based", it) }
        src.added?.let { obj.addProperty("added", it) }
        obj.addProperty("category_id", src.categoryId)
        src.categoryName?.let { obj.addProperty("category_name", it) }
        obj.addProperty("container_extension", src.containerExtension)
        src.plot?.let { obj.addProperty("plot", it) }
        src.description?.let { obj.addProperty("description", it) }
        src.backdropPath?.let { obj.addProperty("backdrop_path", it) }
        // serializa cover_big quando existir
        src.coverBig?.let { obj.addProperty("cover_big", it) }
        src.year?.let { obj.addProperty("year", it) }
        src.releaseDate?.let { obj.addProperty("release_date", it) }
        src.duration?.let { obj.addProperty("duration", it) }
        // When the object came from deserialize, this value is already positive because zero or
        // negative values were mapped to null.
        src.durationSecs?.let { obj.addProperty("duration_secs", it) }
        src.genre?.let { obj.addProperty("genre", it) }
        src.director?.let { obj.addProperty("director", it) }
        src.cast?.let { obj.addProperty("cast", it) }
        return obj
    }

}
