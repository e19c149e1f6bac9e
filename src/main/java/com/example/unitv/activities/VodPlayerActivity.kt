/*
 * Plays one movie in a full-screen landscape ExoPlayer, with a favorite toggle and resume support.
 * onCreate reads the intent extras and sets the cover and star. onStart builds or reuses the
 * player, builds the stream URL from the saved account preferences and resumes from any saved
 * position. onStop pauses playback and onDestroy releases the player. saveResumePosition is called
 * from the controller listener, onStop and onDestroy, and keeps positions in the vod_resume
 * preferences keyed by stream ID.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.listeners.DefaultFocusListener
import app.listeners.PlayerStateReadyListener
import com.example.unitv.R
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.SessionState
import app.player.PlayerListenerAdapter
import app.network.StatusReporter
import app.player.PlayerFactory
import app.player.PlayerViewHelper
import app.player.StreamType

class VodPlayerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var favoriteButton: ImageButton

    private var vodId   = -1
    var vodName = "Filme"
    private var vodExtension = "mp4"
    var coverUrl: String? = null
    private var isFavorite   = false
    /**
     * One instance serves the whole activity, so onStart can remove it before adding it and never
     * register it twice.
     */
    private val playerListener = PlayerListenerAdapter(this, 3)


    /**
     * With the controls hidden, a D-pad center or Enter press shows them and then clicks
     * play/pause on the next view pass, so one press both reveals the controls and toggles
     * playback. With the controls visible, or for key-up events, normal dispatch lets the focused
     * control handle the key.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER) &&
            event.action == KeyEvent.ACTION_DOWN) {
            val isControllerVisible = playerView.isControllerFullyVisible
            if (!isControllerVisible) {
                // Se os controles não estão visíveis, mostra os controles
                playerView.showController()
                playerView.post {
                    // Força clique no botão de play/pause
                    playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)?.performClick()
                }
                return true


            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)


        supportActionBar?.hide()


        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )


        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.activity_vod_player)

        playerView = findViewById(R.id.playerViewVod)


        playerView.keepScreenOn = true

        favoriteButton = findViewById(R.id.favoriteButton)
        favoriteButton.onFocusChangeListener = DefaultFocusListener(2)

        // Fires each time the controls are shown or hidden, storing the position each time.
        playerView.setControllerVisibilityListener(
            PlayerView.ControllerVisibilityListener {
                saveResumePosition()
            }
        )


        vodName   = intent.getStringExtra("extra_vod_name")  ?: "Filme"
        vodId     = intent.getIntExtra("extra_vod_id", -1)
        // A leading dot is dropped, so an extension such as ".mkv" does not produce a URL ending
        // in "42..mkv".
        vodExtension = (intent.getStringExtra("extra_vod_ext") ?: "mp4").removePrefix(".")

        // Prefers a non-blank coverBig, then a non-blank streamIcon. The result is null when
        // neither is usable or when the ID is not among the in-memory favorites.
        coverUrl = SessionState.favorites
            .firstOrNull { it.streamId == vodId }
            ?.let { stream ->
                stream.coverBig?.takeIf { it.isNotBlank() }
                    ?: stream.streamIcon.takeIf { it.isNotBlank() }
            }

        // playerView is already assigned here, which onDestroy relies on, because calling finish
        // inside onCreate leads straight to onDestroy without onStart.
        if (vodId <= 0) {
            Toast.makeText(this, "ID de vídeo inválido.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        PlayerViewHelper.bindTitle(playerView, vodName, coverUrl)

        // The star state comes from FavoritesStore, keyed by the ID as text, while the cover comes
        // from SessionState.favorites. toggle returns the new state, which redraws the icon.
        isFavorite = FavoritesStore.load(this).contains(vodId.toString())
        favoriteButton.setImageResource(
            if (isFavorite) android.R.drawable.btn_star_big_on
            else            android.R.drawable.btn_star_big_off
        )

        favoriteButton.setOnClickListener {
            isFavorite = FavoritesStore.toggle(this, vodId.toString())
            favoriteButton.setImageResource(
                if (isFavorite) android.R.drawable.btn_star_big_on
                else            android.R.drawable.btn_star_big_off
            )
        }
    }

    override fun onDestroy() {
        // The position is saved first, while the player still holds its media item. Release comes
        // last, after the listener and the view are detached.
        saveResumePosition()
        StatusReporter.clear()
        player?.removeListener(playerListener)
        PlayerViewHelper.detach(playerView, player)
        playerView.player = null
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The immersive flags are applied again each time the activity returns to the foreground.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onStart() {
        super.onStart()

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(30000)
            .setReadTimeoutMs(30000)
            .setAllowCrossProtocolRedirects(true)
        val mediaSourceFactory = DefaultMediaSourceFactory(this)
            .setDataSourceFactory(httpDataSourceFactory)

        // The player is built once and kept across stop and start until onDestroy. The media
        // source factory, with 30 s timeouts and redirects between http and https allowed, is only
        // used on that first build.
        if (player == null) {
            val builder = PlayerFactory.newBuilder(this, StreamType.VOD)
            builder.setMediaSourceFactory(mediaSourceFactory)
            player = builder.build()
        }

        playerView.player = player


        PlayerViewHelper.bindTitle(playerView, vodName, coverUrl)
        PlayerViewHelper.attach(playerView, player)

        val prefs    = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val baseUrl  = (prefs.getString("baseUrl", "") ?: "").trimEnd('/')
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""



        // A trailing slash on baseUrl is trimmed, so the path has no double slash. For ID 42 and
        // extension mkv, the URL ends in /movie/<username>/<password>/42.mkv.
        val url = "$baseUrl/movie/$username/$password/$vodId.$vodExtension"

        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setMediaId(vodId.toString())
            .setMediaMetadata(MediaMetadata.Builder().setTitle(vodName).build())
            .build()

        val resumePrefs = getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
        val savedPos = resumePrefs.getLong("vod_${vodId}", 0L)

        // Every start sets and prepares the media item again. A PlayerStateReadyListener is added
        // only when a positive position was saved.
        player?.apply {
            removeListener(playerListener)
            addListener(playerListener)
            setMediaItem(mediaItem)
            prepare()
            if (savedPos > 0L) addListener(PlayerStateReadyListener(this, savedPos))
            playWhenReady = true
        }
    }


    override fun onStop() {
        super.onStop()
        saveResumePosition()
        StatusReporter.clear()
        player?.playWhenReady = false
        playerView.keepScreenOn = false
    }

    private fun saveResumePosition() {
        // Nothing is saved without a player, or when the media ID is not an integer.
        val p = player ?: return
        val currentId = p.currentMediaItem?.mediaId?.toIntOrNull() ?: return
        val pos = p.currentPosition
        val dur = p.duration
        // Positions past 95% of a known duration count as finished and reset to 0. With a duration
        // of 6,000,000 ms, position 5,800,000 exceeds 5,700,000, so 0 is stored with a duration of
        // 0. Position 3,000,000 is stored as is, together with the duration. When the duration is
        // not positive, the position is kept and the duration is stored as 0.
        val finalPos = if (dur > 0 && pos > dur * 0.95) 0L else pos
        getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
            .edit()
            .putLong("vod_$currentId", finalPos)
            .putLong("vod_dur_$currentId", if (finalPos > 0 && dur > 0) dur else 0L)
            .apply()
    }
}
