package com.example.unitv.utils

/**
 * A candidate that answered its probe, with the measured response time in milliseconds.
 */
data class ProbeResult(
    val candidate: AuthCandidate,
    val latencyMs: Long,
) {
    val entry get() = candidate
}
