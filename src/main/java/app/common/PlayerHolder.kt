package app.common

import androidx.media3.exoplayer.ExoPlayer

/** The one player the live screens share: the preview hands it on to full screen. */
object PlayerHolder {
    var player: ExoPlayer? = null
}
