package app.player

import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

/** Joins a player to its view: the title it shows, and the screen kept on while it plays. */
object PlayerViewHelper {
    fun bindTitle(playerView: PlayerView, title: String?, coverUrl: String?) {
        playerView.contentDescription = title
        playerView.tag = coverUrl
    }

    fun attach(playerView: PlayerView, player: Player?) {
        playerView.player = player
        if (player != null) update(playerView, player)
    }

    fun detach(playerView: PlayerView, player: Player?) {
        // The view is detached only while this player is still its own; a player attached since
        // then is left in place.
        if (playerView.player === player) playerView.player = null
        playerView.keepScreenOn = false
    }

    @JvmStatic
    fun update(view: View, player: Player) {
        // Buffering counts as playing, so the screen stays on during a stall.
        view.keepScreenOn = player.isPlaying || player.playbackState == Player.STATE_BUFFERING
    }
}
