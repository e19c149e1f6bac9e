/*
 * Runs one of two no-argument actions for ChannelGuideFragment. Kind 0 ends a playback attempt: it
 * hides the loading indicator, stores the view's ExoPlayer in PlayerHolder and clears the selected
 * channel's stream list and index. Any other kind focuses the first channel row, or the list
 * itself when that row has no view holder, and returns the requestFocus result.
 */
package app.ui2

import androidx.core.view.isVisible
import app.common.PlayerHolder
import androidx.media3.exoplayer.ExoPlayer

class LiveTvFocusAction(val kind: Int, val owner: ChannelGuideFragment) : Function0<Any?> {
    override fun invoke(): Any? {
        val fragment = owner
        return when (kind) {
            0 -> {
                fragment.binding!!.loadingIndicator.isVisible = false
                fragment.stopLoadingAnimation()

                // The player is kept in PlayerHolder only when it is an ExoPlayer. A null or other player
                // leaves the stored one unchanged.
                val sharedPlayer = fragment.binding!!.playerView.player as? ExoPlayer
                if (sharedPlayer != null) {
                    PlayerHolder.player = sharedPlayer
                }
                fragment.hasSelectedChannel = false
                fragment.currentChannelStreams = null
                fragment.currentStreamIndex = 0
                Unit
            }

            else -> {
                val viewHolder = fragment.binding!!.recyclerCanais.findViewHolderForAdapterPosition(0)
                (viewHolder?.itemView ?: fragment.binding!!.recyclerCanais).requestFocus()
            }
        }
    }
}
