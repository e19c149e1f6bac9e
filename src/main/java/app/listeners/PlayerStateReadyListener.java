/*
 * ExoPlayer listener that holds back a seek until the player reports it is ready, then seeks to
 * the stored position in milliseconds.
 */
package app.listeners;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerStateReadyListener implements Player.Listener {
    public final ExoPlayer player;
    public final long positionMs;

    public PlayerStateReadyListener(ExoPlayer player, long positionMs) {
        this.player = player;
        this.positionMs = positionMs;
    }

    // On state 3, applies the stored position once and removes this listener.
    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            long positionMs = this.positionMs;
            ExoPlayer player = this.player;
            player.seekTo(positionMs);
            // Removing itself after the seek stops later returns to the ready state, for example
            // after buffering, from jumping back to positionMs.
            player.removeListener(this);
        }
    }
}
