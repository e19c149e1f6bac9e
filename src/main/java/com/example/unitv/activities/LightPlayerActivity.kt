/*
 * Plays one stream full screen. onCreate hides the system bars, keeps the screen on, reads the URL
 * from the intent and hands it to loadStream, which builds an ExoPlayer, binds it to the view and
 * starts playback. onStop releases the player and sets it to null, and onRestart builds a new one
 * from the stored url.
 */
package com.example.unitv.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import base.ActivityBase
import com.example.unitv.R
import app.network.StatusReporter
import app.player.PlayerFactory
import app.player.StreamType
import java.util.Collections
import app.player.PlayerListenerAdapter

class LightPlayerActivity : ActivityBase() {

    /**
     * Read from EXTRA_URL. onRestart reloads from this field, so it must keep the stream address
     * after onCreate.
     */
    var url: String? = null
    var fallbackUrl: String? = null
    var iconUrl: String? = null

    /**
     * Set only at the end of loadStream. It is null again after onStop releases it.
     */
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    var progressBar: ProgressBar? = null

    // Nome do canal
    var channelName: String = ""

    // Flags de controle
    var playbackStarted = false
    /**
     * One listener instance is attached to every player that loadStream builds, including the one
     * rebuilt after onRestart.
     */
    val playerListener = PlayerListenerAdapter(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lightplayer)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        playerView = findViewById(R.id.player_view)
        progressBar = findViewById(R.id.buffering_progress)

        // Lê os extras do intent
        url = intent.getStringExtra("EXTRA_URL")
        fallbackUrl = intent.getStringExtra("EXTRA_FALLBACK")
        channelName = intent.getStringExtra("EXTRA_NAME") ?: ""
        iconUrl = intent.getStringExtra("EXTRA_ICON")

        loadStream(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        StatusReporter.clear()
        player?.release()
    }

    override fun onStop() {
        super.onStop()
        StatusReporter.clear()
        player?.release()
        player = null
    }

    override fun onRestart() {
        super.onRestart()
        // Back from a stop, the released player is built again for the same stream.
        loadStream(url)
    }

    fun loadStream(url: String?) {
        // A null or empty URL shows a toast and finishes the activity, and the return stops a
        // player from being built. Past this check, url is smart-cast to non-null.
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, "URL inválida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val builder = PlayerFactory.newBuilder(this, StreamType.LIVE)

        val exoPlayer = builder.build()
        playerView.player = exoPlayer

        exoPlayer.addListener(playerListener)

        val dataSourceFactory = DefaultHttpDataSource.Factory()
        // Lets redirects switch between http and https, which the default factory refuses.
        dataSourceFactory.setAllowCrossProtocolRedirects(true)
        dataSourceFactory.setUserAgent("UniTV_FastPlayer")

        val item = MediaItem.fromUri(Uri.parse(url))
        // This is a plain substring test. A URL such as .../live/5.m3u8 gets the HLS source, while
        // .../live/5.ts, or any URL without .m3u8, takes the progressive extractor path.
        val source: MediaSource = if (url.contains(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        } else {
            // Fonte progressiva para streams que não são HLS
            val extractorsFactory = DefaultExtractorsFactory()
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(item)
        }

        val sources = Collections.singletonList(source)
        exoPlayer.setMediaSources(sources)
        exoPlayer.prepare()
        exoPlayer.setPlayWhenReady(true)
        // Kept so that onStop and onDestroy can release this instance.
        this.player = exoPlayer
    }
}
