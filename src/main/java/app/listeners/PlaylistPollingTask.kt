/*
 * Re-registers the device without feedback every 3.5 seconds until the given scope stops being
 * active, logging each failed attempt and continuing.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PlaylistPollingTask(
    private val activity: ChangePlaylistActivity
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                activity.registerDevice(showFeedback = false)
            } catch (e: Exception) {
                Log.w("ChangeIBO", "Polling erro: ${e.message}")
            }
            // Delay also throws on cancellation, so the loop ends during the wait.
            delay(3500)
        }
    }
}
