/*
 * At process start, calls RemoteTextManager.prefetchIfNeeded with the application context, then
 * registers RemoteTextLifecycleCallbacks so it sees every activity's lifecycle events.
 */
package com.example.unitv

import android.app.Application
import com.example.unitv.utils.RemoteTextManager
import app.player.RemoteTextLifecycleCallbacks

class UniTvApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        RemoteTextManager.prefetchIfNeeded(applicationContext)
        registerActivityLifecycleCallbacks(RemoteTextLifecycleCallbacks(this))
    }
}
