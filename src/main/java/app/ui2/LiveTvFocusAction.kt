package app.ui2

import androidx.core.view.isVisible
import app.common.PlayerHolder
import F0.r_2

/**
 * kind 0 clears loading and selection state. Any other kind focuses the first channel row.
 */
class LiveTvFocusAction(val kind: Int, val owner: ChannelGuideFragment) : Function0<Any?> {
    override fun invoke(): Any? {
        val fragment = owner
        return when (kind) {
            0 -> {
                fragment.binding!!.loadingIndicator.isVisible = false
                fragment.stopLoadingAnimation()

                // The player is kept in MathUtils only when it is an r_2. A null or other player
                // leaves the stored one unchanged.
                val sharedPlayer = fragment.binding!!.playerView.player as? r_2
                if (sharedPlayer != null) {
                    PlayerHolder.player = sharedPlayer
                }
                fragment.channelSelected = false
                fragment.currentChannelStreams = null
                fragment.currentStreamIndex = 0
                Unit
            }

            else -> {
                val viewHolder = fragment.binding!!.recyclerCanais.I(0)
                (viewHolder?.itemView ?: fragment.binding!!.recyclerCanais).requestFocus()
            }
        }
    }
}
