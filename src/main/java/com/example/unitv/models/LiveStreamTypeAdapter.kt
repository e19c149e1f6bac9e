/*
 * Converts LiveStream to and from JSON while tolerating fields that are missing, null or of an
 * unexpected type. deserialize tries several key spellings for each field through the
 * optStringSafe and optIntSafe helpers and falls back to fixed defaults. serialize writes only the
 * snake_case keys, so a read followed by a write normalises any alternate spellings.
 */
package com.example.unitv.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class LiveStreamTypeAdapter : JsonDeserializer<LiveStream>, JsonSerializer<LiveStream> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LiveStream {
        // asJsonObject throws when the element is not an object, such as an array or a bare
        // string, so only problems inside individual fields are tolerated.
        val obj = json.asJsonObject

        // An id such as "abc", or a decimal such as 12.5, fails toIntOrNull and becomes 0.
        val streamId = obj.optIntSafe("stream_id", "streamId", default = 0)
        val name = obj.optStringSafe("name", default = "Sem nome")
        val streamIcon = obj.optStringSafe(
            "stream_icon", "streamIcon", "stream_icon_backup",
            default = ""
        )
        val categoryId = obj.optStringSafe("category_id", "categoryId", default = "")
        // A blank or absent EPG id becomes null, and serialize then leaves the key out.
        val epgChannelId = obj.optStringSafe("epg_channel_id", "epgChannelId", default = "")
            .takeIf { it.isNotBlank() }

        return LiveStream(
            streamId = streamId,
            name = name,
            streamIcon = streamIcon,
            categoryId = categoryId,
            epgChannelId = epgChannelId
        )
    }

    override fun serialize(
        src: LiveStream,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("stream_id", src.streamId)
            addProperty("name", src.name)
            addProperty("stream_icon", src.streamIcon)
            addProperty("category_id", src.categoryId)
            src.epgChannelId?.let { addProperty("epg_channel_id", it) }
        }
    }
}
