package app.player

import android.content.Context
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer

/** What a player plays: live channels start fast on small buffers, movies and episodes buffer more. */
enum class StreamType { LIVE, VOD }

object PlayerFactory {
    fun newBuilder(context: Context, type: StreamType): ExoPlayer.Builder {
        val loadControl = when (type) {
            // The arguments are min buffer, max buffer, buffer to start and buffer to resume after
            // a stall, all in ms, so live starts after 1 s.
            StreamType.LIVE -> DefaultLoadControl.Builder().setBufferDurationsMs(15_000, 30_000, 1_000, 2_000).build()
            StreamType.VOD -> DefaultLoadControl.Builder().setBufferDurationsMs(30_000, 60_000, 2_500, 5_000).build()
        }
        return ExoPlayer.Builder(context).setLoadControl(loadControl)
    }
}
