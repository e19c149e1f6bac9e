package com.example.unitv.utils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/**
 * Waits for the first of [pending] to finish and returns it
 * together with its result.
 */
internal suspend fun awaitFirst(
    pending: List<Deferred<ProbeResult?>>,
): Pair<Deferred<ProbeResult?>, ProbeResult?> =
    select {
        // Registers every deferred in one select, so whichever completes first wins; an empty list
        // cannot be selected.
        pending.forEach { deferred ->
            deferred.onAwait { result -> deferred to result }
        }
    }
