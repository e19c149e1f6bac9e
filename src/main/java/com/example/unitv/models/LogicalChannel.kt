/*
 * Pairs one display name with the list of LiveStream entries grouped under it.
 */
package com.example.unitv.models

data class LogicalChannel(
    val displayName: String,
    val streams: List<LiveStream>
)
