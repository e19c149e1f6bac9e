/*
 * Switches the playlist activity into its loading state when run.
 */
package app.listeners

import com.example.unitv.activities.ChangePlaylistActivity

class ChangePlaylistRefresher(private val activity: ChangePlaylistActivity) {
    fun run() {
        activity.setLoading(true)
    }
}
