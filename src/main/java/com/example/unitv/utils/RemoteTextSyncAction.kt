package com.example.unitv.utils

import android.content.Context

/**
 * Refreshes remotely cached UI text by delegating to
 * [RemoteTextManager.syncIfNeeded].
 */
class RemoteTextSyncAction(
    private val context: Context,
    private val forceSync: Boolean
) {

    suspend fun run() {
        // Passing the application context means no Activity is handed on to the sync.
        RemoteTextManager.syncIfNeeded(context.applicationContext, forceSync)
    }
}
