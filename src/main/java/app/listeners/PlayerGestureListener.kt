/*
 * Maps taps on the player to overlay changes: a double tap replaces the info overlay with the
 * channel list and focuses the categories, and a single tap opens the quality selector or hides
 * the info overlay.
 */
package app.listeners

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.example.unitv.activities.PlayerActivity

class PlayerGestureListener(
    private val activity: PlayerActivity
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (activity.isInfoOverlayVisible()) {
            activity.hideInfoOverlay()
        }
        activity.channelListOverlay.visibility = View.VISIBLE
        activity.recyclerCategorias.requestFocus()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (activity.channelListOverlay.visibility == View.VISIBLE) {
            // While the channel list is open, the single tap is reported as not consumed.
            return false
        }

        if (!activity.isInfoOverlayVisible()) {
            activity.showQualitySelector()
        } else {
            activity.hideInfoOverlay()
            activity.playerView.requestFocus()
        }
        return true
    }
}
