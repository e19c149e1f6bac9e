package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** One programme; the short EPG sends title and description in Base64, times in epoch seconds. */
data class EpgListing(
    val id: String,
    val title: String,
    val start: String,
    val end: String,
    val description: String,
    @SerializedName("start_timestamp") val startTimestamp: Long,
    @SerializedName("stop_timestamp") val stopTimestamp: Long,
)

/** XC get_short_epg. */
data class EpgResponse(@SerializedName("epg_listings") val epgListings: List<EpgListing> = emptyList())
