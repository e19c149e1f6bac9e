/*
 * Runs one scroll, focus or playback step on the channel guide fragment, chosen by the kind code
 * given at construction. Instances are posted to the channel list's message queue. Kinds 0 and 1
 * schedule further runnables, so focus is requested again after the RecyclerView has had a chance
 * to lay out the target row.
 */
package app.ui2

import androidx.recyclerview.widget.LinearLayoutManager
import app.common.PlayerHolder
import app.ui2.ChannelGuideFragment.ContentMode

class FocusScrollRunnable(
    private val kind: Int,
    private val fragment: ChannelGuideFragment
) : Runnable {
    override fun run() {
        val f = fragment
        when (kind) {
        // Scrolls the selected row to the top, then after 50 ms focuses that row. With no
        // selection (-1) in channels mode, it falls back to kind 1.
        0 -> {
                val index = f.canalAdapter.selectedPosition
                if (index != -1) {
                    (f.binding!!.channelList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
                    f.binding!!.channelList.postDelayed(PositionFocusRunnable(f, index, 1), 50)
                } else if (f.binding != null && f.contentMode == ContentMode.CHANNELS) {
                    f.binding!!.channelList.post(FocusScrollRunnable(1, f))
                }
            }
        1 -> {
                (f.binding!!.channelList.layoutManager as? LinearLayoutManager)?.scrollToPosition(0)
                val focusPending = FocusRequestRunnable(1, f)
                val vh = f.binding!!.channelList.findViewHolderForAdapterPosition(0)
                // If row 0 is not bound yet, the list itself takes focus for now and a pending
                // task retries through FocusRequestRunnable.
                if (vh != null && vh.itemView != null) {
                    vh.itemView.requestFocus()
                } else {
                    f.binding!!.channelList.requestFocus()
                    f.binding!!.channelList.post(PendingFocusTask(focusPending, 25))
                }
            }
        2 -> {
                f.binding!!.channelList.requestFocus()
            }
        3, 4, 5 -> {
                f.scrollToSelectedChannel()
            }
        // Same scroll as kinds 3 to 5, but these kinds also clear the scrollPending flag that
        // CategoryChangeTask sets.
        6, 7, 8 -> {
                f.scrollToSelectedChannel()
                f.scrollPending = false
            }
        9 -> {
                f.binding!!.channelList.requestFocus()
            }
            else -> {
                if (f.currentStream != null) {
                    if (f.binding!!.playerView.player == null || PlayerHolder.player == null)
                        f.playStream(f.currentStream!!)
                    else
                        f.playerManager.player?.release()
                }
                f.scrollToSelectedChannel()
            }
        }
    }
}
