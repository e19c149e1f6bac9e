package com.example.unitv.utils

/**
 * Represents a server candidate to be evaluated for URL auto-detection.
 *
 * @property id Identifier of the server.
 * @property name Human-readable server name.
 * @property baseUrl Base URL to probe.
 * @property rank Rank of the candidate.
 */
data class ServerCandidate(
    val id: String,
    val name: String,
    val baseUrl: String,
    val rank: Int,
)
