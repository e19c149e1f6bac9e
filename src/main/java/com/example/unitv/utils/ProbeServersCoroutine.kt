package com.example.unitv.utils

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Probes all candidates concurrently, at most five at a time.
 * Returns the successful results, sorted.
 */
internal suspend fun probeServers(candidates: List<AuthCandidate>): List<ProbeResult> = coroutineScope {
    // Returns early so no semaphore or supervisor scope is created when there is nothing to probe.
    if (candidates.isEmpty()) return@coroutineScope emptyList()
    val sem = Semaphore(5)
    // Supervisor scope keeps one failing probe from cancelling its siblings; null results from
    // failed probes are dropped afterwards.
    supervisorScope {
        val total = candidates.size
        candidates.mapIndexed { idx, candidate ->
            async { probeWithResult(sem, null, candidate, idx, total) }
        }.awaitAll()
            .filterNotNull()
            .sortedWith(compareBy<ProbeResult>({ it.candidate.value }, { it.latencyMs }))
    }
}
