/*
 * Scrolls to and focuses the row at a given adapter position, on the category list for kind 0 and
 * the channel list for other kinds. It is posted after a scroll so the row can be bound before
 * focus is requested.
 */
package app.ui2

import app.ui2.ChannelGuideFragment.ContentMode
import androidx.recyclerview.widget.LinearLayoutManager

class PositionFocusRunnable(
    private val fragment: ChannelGuideFragment,
    private val position: Int,
    private val kind: Int
) : Runnable {

    /**
     * This two-argument form uses kind 2, which falls to the else branch and does a scroll and
     * then a focus.
     */
    constructor(position: Int, fragment: ChannelGuideFragment) : this(fragment, position, 2)

    override fun run() {
        val f = fragment
        when (kind) {
        0 -> {
                (f.binding!!.categoryList.layoutManager as? LinearLayoutManager)?.scrollToPosition(position)
            }
        1 -> {
                f.binding!!.channelList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
            }
            else -> {
                if (position >= 0) {
                    (f.binding!!.channelList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                    f.binding!!.channelList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                } else if (f.binding != null && f.contentMode == ContentMode.CHANNELS) {
                    f.binding!!.channelList.post(FocusScrollRunnable(1, f))
                }
            }
        }
    }
}
