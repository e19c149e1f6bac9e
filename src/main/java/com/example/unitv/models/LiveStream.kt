/*
 * Holds one live channel entry. Gson reads and writes it through LiveStreamTypeAdapter, whose
 * primary keys match these SerializedName names but which also accepts other spellings.
 */
package com.example.unitv.models

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JsonAdapter(LiveStreamTypeAdapter::class)
data class LiveStream(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("stream_icon") val streamIcon: String,
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("epg_channel_id") val epgChannelId: String?
)
