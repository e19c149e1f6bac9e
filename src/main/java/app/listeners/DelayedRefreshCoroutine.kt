/*
 * Waits 250 ms when shouldDelay is set, releases the activity's dialog and poster, then hides the
 * initial overlay only if reloadAfter is set.
 */
package app.listeners

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.delay

class DelayedRefreshCoroutine(
    private val activity: MainActivity,
    private val shouldDelay: Boolean,
    private val reloadAfter: Boolean
) {

    suspend operator fun invoke() {
        if (shouldDelay) {
            delay(250)
        }
        activity.releaseDialogAndPoster()

        if (reloadAfter) {
            activity.hideInitialOverlay()
        }
    }
}
