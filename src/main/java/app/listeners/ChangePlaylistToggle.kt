/*
 * Forwards a run to the activity's suspending registerDevice call, always passing true.
 */
package app.listeners

import com.example.unitv.activities.ChangePlaylistActivity

class ChangePlaylistToggle(private val activity: ChangePlaylistActivity) {
    suspend fun run() = activity.registerDevice(true)
}
