package app.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import com.example.unitv.activities.EpgGuideActivity

/**
 * Moves the channel list to a position, then requests focus on that row
 * after a short delay, falling back to the list itself.
 */
internal class EpgScrollFocusTask(
    private val activity: EpgGuideActivity,
    private val pos: Int,
    private val mode: Int,
) : Runnable {
    companion object {
        /**
         * Scroll first, then a delayed follow-up focuses the row once the list has laid it out.
         */
        const val MODE_SCROLL_AND_RETRY = 0
        const val MODE_RETRY_FOCUS = 1
    }

    override fun run() {
        when (mode) {
            MODE_SCROLL_AND_RETRY -> {
                (activity.recyclerChannels.layoutManager as? LinearLayoutManager)?.scrollToPosition(pos)
                // The 40 ms delay gives the layout pass time to bind the row before focus is
                // requested.
                activity.recyclerChannels.postDelayed(
                    EpgScrollFocusTask(activity, pos, MODE_RETRY_FOCUS),
                    40L,
                )
            }
            else -> {
                // If the row is still not bound, focus goes to the list itself so focus is never
                // left nowhere.
                activity.recyclerChannels.findViewHolderForAdapterPosition(pos)?.itemView?.requestFocus()
                    ?: activity.recyclerChannels.requestFocus()
            }
        }
    }
}
