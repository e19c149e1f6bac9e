package com.example.unitv.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Tests a candidate while holding a permit of [sem], reporting progress on the main thread first. */
internal suspend inline fun probeWithResult(
    sem: Semaphore,
    noinline onProgress: ((String) -> Unit)?,
    candidate: AuthCandidate,
    idx: Int,
    total: Int,
): ProbeResult? = sem.withPermit {
    // Progress is reported only while holding a permit, so at most five messages run ahead of
    // their probes.
    onProgress?.let {
        // Immediate dispatch skips re-posting when already on the main thread, so the callback
        // runs before the probe starts.
        withContext(Dispatchers.Main.immediate) {
            it("Testando servidor ${idx + 1}/$total...")
        }
    }
    ServerAuthManager.probeServer(candidate)
}
