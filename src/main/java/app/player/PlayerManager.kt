package app.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.unitv.utils.LazyValueFactory

/**
 * The live preview's player: it tries the channel's candidate URLs (ts, m3u8, mpd over http and
 * https) in turn until one plays.
 */
class PlayerManager(private val context: Context, private val playerView: PlayerView) {
    var onBuffering: ((Int) -> Unit)? = null
    var onPlaying: ((Int) -> Unit)? = null
    var onStarted: (() -> Unit)? = null

    var player: ExoPlayer? = null
        private set
    val candidateUrls: MutableList<String> = mutableListOf()
    var currentIndex = 0

    /** Whether DASH (media3-exoplayer-dash) is there to play .mpd. */
    val dashSupported: Boolean = LazyValueFactory(4).invoke() as Boolean

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            onBuffering?.invoke(playbackState)
            onPlaying?.invoke(playbackState)
        }
    }

    /** Plays the current candidate. */
    fun startPlayback() {
        // An empty list, or an index past its end, plays nothing.
        val url = candidateUrls.getOrNull(currentIndex) ?: return
        // The player is built once and reused for every candidate, so its listeners are added only
        // when it is created.
        val p = player ?: PlayerFactory.newBuilder(context, StreamType.LIVE).build().also {
            it.addListener(PlayerListenerAdapter(this, 0))
            it.addListener(listener)
            player = it
        }
        playerView.player = p
        p.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        p.prepare()
        p.playWhenReady = true
    }

    /** The current candidate failed: the next one plays, if there is one. */
    fun stopPlayback() {
        player?.stop()
        // With 3 candidates, index 2 is the last one: a failure there stops without wrapping
        // around.
        if (currentIndex + 1 < candidateUrls.size) {
            currentIndex++
            startPlayback()
        }
    }

    fun release() {
        player?.release()
        player = null
        // The view is cleared too, so it keeps no reference to the released player.
        playerView.player = null
    }

    companion object {
        fun addCandidate(manager: PlayerManager, host: String, user: String, pass: String, streamId: Int, proto: String, ext: String) {
            manager.candidateUrls.add("$proto://$host/live/$user/$pass/$streamId$ext")
        }
    }
}
