/*
 * Keeps remote texts current by calling prefetchIfNeeded and then applyToActivity each time an
 * activity is created or resumed, and on creation of an ActivityBase also registers
 * ManagerLifecycleCallbacks(17) for its fragments; the other lifecycle events do nothing.
 */
package app.player

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.example.unitv.utils.ManagerLifecycleCallbacks
import com.example.unitv.UniTvApplication
import com.example.unitv.utils.RemoteTextManager
import base.ActivityBase

/** Fetches the remote texts if needed and applies them to each activity when it is created or resumed. */
class RemoteTextLifecycleCallbacks(val app: UniTvApplication) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Prefetch runs before apply, so applyToActivity sees whatever texts are already
        // available.
        RemoteTextManager.prefetchIfNeeded(app.applicationContext)
        RemoteTextManager.applyToActivity(activity)
        if (activity is ActivityBase) {
            // The true argument makes the callbacks recursive, so they also cover child fragments.
            activity.supportFragmentManager
                .registerFragmentLifecycleCallbacks(
                    ManagerLifecycleCallbacks(17),
                    true
                )
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Reapplying on resume updates screens that were created before the texts were available.
     */
    override fun onActivityResumed(activity: Activity) {
        RemoteTextManager.prefetchIfNeeded(app.applicationContext)
        RemoteTextManager.applyToActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
