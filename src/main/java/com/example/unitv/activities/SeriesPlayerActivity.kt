/*
 * Plays a series episode full screen for remote-control use, with a queue of the following
 * episodes built from intent extras. onCreate sets up the immersive window, title and cover.
 * onStart creates the ExoPlayer once, then either resumes the queue it already holds or builds new
 * MediaItems whose URLs come from saved connection preferences, seeking the first item to its
 * stored position. onStop and onDestroy both call saveProgress, which stores the current episode's
 * position and duration and keeps a per-series continue-watching record with a most-recent-first
 * order list. The player field is shared across these callbacks and is released and nulled only in
 * onDestroy.
 */
package com.example.unitv.activities

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.example.unitv.R
import com.example.unitv.utils.SessionState
import app.network.StatusReporter
import app.listeners.PlayerEventListener
import com.example.unitv.utils.ContinueWatching
import org.json.JSONArray
import org.json.JSONObject
import app.player.PlayerFactory
import app.player.PlayerViewHelper
import app.player.StreamType

class SeriesPlayerActivity : AppCompatActivity() {
    /**
     * Only DPAD center or Enter key-down events are intercepted; when the controller is already
     * fully visible, and for every other key or action, the event goes to the default dispatch so
     * the focused control handles it.
     */
    @OptIn(UnstableApi::class)
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_DOWN) {
            if (!playerView.isControllerFullyVisible) {
                // Controls not fully visible: the key only brings them up and is consumed here.
                playerView.showController()
                // Focus the play/pause button once the controls are laid out.
                playerView.post {
                    // If the controller layout has no view with this id, findViewById returns null
                    // and focus stays where it is.
                    playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)?.requestFocus()
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Assigned in onCreate, so dispatchKeyEvent and onStart rely on onCreate having run first.
     */
    private lateinit var playerView: PlayerView
    /**
     * Null until the first onStart and again after onDestroy; every use goes through a null check
     * or safe call.
     */
    @UnstableApi
    private var player: ExoPlayer? = null
    /**
     * Replaced by the title extra in onCreate and by non-blank values in updateTitle; buildTitle
     * reads it for the overlay.
     */
    private var episodeTitle: String = "Episódio"
    /**
     * Passed with the title to every PlayerViewHelper.bindTitle call, including the one made from
     * the controller visibility listener.
     */
    @JvmField
    var coverUrl: String? = null

    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )
        supportActionBar?.hide()
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        setContentView(R.layout.activity_series_player)

        playerView = findViewById(R.id.player_view)
        playerView.setKeepScreenOn(true)

        // Título do episódio e capa: do extra ou, se vazio, da série em cache
        episodeTitle = intent.getStringExtra("extra_ep_title") ?: "Episódio"
        // A blank cover extra gives null, which falls through to the cached series lookup. That
        // lookup runs only for a series id above 0 and yields null when no series matches or the
        // match has a blank cover.
        coverUrl = intent.getStringExtra("extra_series_cover").takeIf { !it.isNullOrBlank() }
            ?: intent.getIntExtra("extra_series_id", -1).takeIf { it > 0 }?.let { sId ->
                SessionState.series.firstOrNull { it.seriesId == sId }?.cover?.takeIf { it.isNotBlank() }
            }
        PlayerViewHelper.bindTitle(playerView, episodeTitle, coverUrl)

        // Com os controles visíveis, o overlay mostra "Série - Episódio"
        playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
            if (visibility == View.VISIBLE) {
                // buildTitle is evaluated each time the controls appear, so a title changed
                // through updateTitle shows on the next appearance.
                PlayerViewHelper.bindTitle(playerView, buildTitle(this), coverUrl)
            }
        })
    }

    @OptIn(UnstableApi::class)
    override fun onStart() {
        super.onStart()
        // Fonte HTTP com timeouts de 30 s e redirecionamento entre protocolos
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(30000)
            .setReadTimeoutMs(30000)
            .setAllowCrossProtocolRedirects(true)
        val mediaSourceFactory = DefaultMediaSourceFactory(this)
            .setDataSourceFactory(httpDataSourceFactory)

        // onStart runs again after every onStop, but the player is kept across stops, so it is
        // built at most once per activity instance.
        if (player == null) {
            val exo1 = PlayerFactory.newBuilder(this, StreamType.VOD)
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
            // Next episode at the end, the title of each episode and the now-playing status.
            exo1.addListener(PlayerEventListener(0, exo1, this))
            player = exo1
        }
        playerView.setPlayer(player)
        PlayerViewHelper.attach(playerView, player)

        updateTitle(episodeTitle)

        // Back from a stop, the player still holds the queue at the episode that was playing.
        if ((player?.mediaItemCount ?: 0) > 0) {
            player?.setPlayWhenReady(true)
            return
        }

        val epName = intent.getStringExtra("extra_ep_title") ?: "Episódio"
        val epId = intent.getIntExtra("extra_ep_id", -1)
        // A default extension is used when the extra is missing, and a leading dot is dropped, so
        // ".mkv" becomes "mkv" and the URL ends in "<id>.mkv" rather than "<id>..mkv".
        val epExt = (intent.getStringExtra("extra_ep_ext") ?: "mp4").removePrefix(".")

        // Without a positive episode id there is nothing to play, and the activity closes.
        if (epId > 0) {
            val mediaItems = arrayListOf<MediaItem>()
            mediaItems.add(buildMediaItem(epExt, epId, epName))

            val passedEpIds = intent.getIntArrayExtra("extra_queue_ids")
            val passedEpExts = intent.getStringArrayListExtra("extra_queue_exts")
            val passedEpNames = intent.getStringArrayListExtra("extra_queue_titles")

            if (passedEpIds != null && passedEpExts != null && passedEpIds.isNotEmpty()) {
                // The loop length is the shortest of the three lists, or of ids and exts when
                // titles are absent; for example 5 ids, 4 exts and no titles give 4.
                val queueSize = minOf(passedEpIds.size, minOf(passedEpExts.size, if(passedEpNames != null) passedEpNames.size else passedEpIds.size))
                for (i in 0 until queueSize) {
                    val qEpId = passedEpIds[i]
                    val qEpExt = (passedEpExts[i] ?: "mp4").removePrefix(".")
                    val qEpName = passedEpNames?.getOrNull(i) ?: "Episódio $qEpId"
                    // The starting episode is already item 0, so it is skipped here rather than
                    // queued twice; the others keep their passed order.
                    if (qEpId != epId) {
                        mediaItems.add(buildMediaItem(qEpExt, qEpId, qEpName))
                    }
                }
            } else {
                // Without a queue, at most one following episode is added, under a fixed title.
                val nextEpId = intent.getIntExtra("extra_next_ep_id", -1)
                val nextEpExt = (intent.getStringExtra("extra_next_ep_ext") ?: "mp4").removePrefix(".")
                if (nextEpId > 0) {
                    val nextEpTitle = "Próximo episódio"
                    mediaItems.add(buildMediaItem(nextEpExt, nextEpId, nextEpTitle))
                }
            }

            player?.let { exo ->
                exo.setMediaItems(mediaItems)
                exo.prepare()

                // The key matches the one saveProgress writes, because buildMediaItem sets the
                // mediaId to the episode id.
                val savedPositionMs = getSharedPreferences("series_resume", MODE_PRIVATE).getLong("ep_$epId", 0L)
                if (savedPositionMs > 0L) {
                    // The seek targets window 0 only, so only the starting episode resumes
                    // mid-way; queued episodes start from the beginning.
                    exo.seekTo(0, savedPositionMs)
                }

                exo.setPlayWhenReady(true)
            }
        } else {
            finish()
        }
    }

    @UnstableApi
    override fun onDestroy() {
        // Progress is saved before release because saveProgress reads the player's current item
        // and position.
        saveProgress()
        StatusReporter.clear()
        PlayerViewHelper.detach(playerView, player)
        playerView.setPlayer(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    @UnstableApi
    override fun onStop() {
        super.onStop()
        // The player is only paused here, not cleared, so its queue survives and onStart's
        // mediaItemCount branch can resume it.
        saveProgress()
        StatusReporter.clear()
        player?.setPlayWhenReady(false)
    }

    @UnstableApi
    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, because onCreate applies these flags only once per instance.
        window.decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )
    }


    /**
     * Builds "<base>/series/<user>/<pass>/<id>.<ext>" from the stored connection preferences, with
     * missing values read as empty strings. trimEnd plus one "/" leaves exactly one slash, so a
     * base ending in "//" still gives a single slash. The id string becomes the mediaId that
     * saveProgress and onStart use as the resume key.
     */
    @OptIn(UnstableApi::class)
    fun buildMediaItem(ext: String, id: Int, title: String): MediaItem {
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val rawUrl = prefs.getString("baseUrl", "") ?: ""
        val baseUrl = rawUrl.trimEnd('/') + "/"
        val user = prefs.getString("username", "") ?: ""
        val pass = prefs.getString("password", "") ?: ""
        val url = "${baseUrl}series/$user/$pass/$id.$ext"
        val metadata = MediaMetadata.Builder().setTitle(title).build()
        return MediaItem.Builder()
            .setMediaId(id.toString())
            .setUri(Uri.parse(url))
            .setMediaMetadata(metadata)
            .build()
    }

    @OptIn(UnstableApi::class)
    fun saveProgress() {
        // Nothing is saved when there is no player or no current item, for example if onStop runs
        // before onStart built anything.
        val p = player ?: return
        val item = p.currentMediaItem ?: return
        val epId = item.mediaId
        var pos = p.currentPosition
        var dur = p.duration
        // Near the end counts as finished. With a duration of 1,200,000 ms, the threshold is
        // 1,140,000, so a position of 1,150,000 is stored as 0. An unknown duration is not above
        // 0, skips this check and is stored as 0.
        if (dur > 0 && pos > dur * 0.95) {
            pos = 0L
        }
        dur = if (dur > 0) dur else 0L
        getSharedPreferences("series_resume", MODE_PRIVATE).edit()
            .putLong("ep_$epId", pos)
            .putLong("dur_ep_$epId", dur)
            .apply()

        // Continue-watching data is kept only when a positive series id was passed.
        val seriesId = intent.getIntExtra("extra_series_id", -1)
        if (seriesId <= 0) return
        val seriesName = intent.getStringExtra("extra_series_name")
        val seriesCover = intent.getStringExtra("extra_series_cover")
        val subtitle = item.mediaMetadata.title?.toString()
        // A record is written only when both the position and the duration are positive; otherwise
        // control reaches the removal at the end.
        if (pos > 0L && dur > 0L) {
            getSharedPreferences("series_continue", MODE_PRIVATE).let { prefs ->
                val seriesIdStr = seriesId.toString()
                if (seriesIdStr.isBlank()) return
                val currentTimeMillis = System.currentTimeMillis()
                val json = JSONObject()
                json.put("seriesId", seriesIdStr)
                json.put("episodeId", epId)
                json.put("positionMs", pos)
                json.put("durationMs", dur)
                json.put("updatedAt", currentTimeMillis)
                if (!seriesName.isNullOrBlank()) json.put("seriesName", seriesName)
                if (!seriesCover.isNullOrBlank()) json.put("coverUrl", seriesCover)
                if (!subtitle.isNullOrBlank()) json.put("episodeTitle", subtitle)
                prefs.edit().putString("s_$seriesIdStr", json.toString()).apply()
                // Most recently watched series goes first in the order list
                val orderList = mutableListOf<String>()
                // A missing or unparsable order string gives an empty array instead of an
                // exception.
                val orderArr = try { JSONArray(prefs.getString("order", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
                for (i in 0 until orderArr.length()) {
                    val sid = orderArr.optString(i)
                    if (!sid.isNullOrBlank() && sid != seriesIdStr) orderList.add(sid)
                }
                // For example, saving series 7 when the order is ["3","7","5"] gives
                // ["7","3","5"], because the old entry was filtered out above.
                orderList.add(0, seriesIdStr)
                val newOrderArr = JSONArray()
                for (s in orderList) newOrderArr.put(s)
                prefs.edit().putString("order", newOrderArr.toString()).apply()
            }
            // Returns early so a record that was just saved is not removed below.
            return
        }
        // Reached for a finished episode (position reset to 0), one still at the start, or one
        // with an unknown duration.
        ContinueWatching.remove(this, seriesId.toString())
    }

    companion object {
        @JvmStatic
        fun buildTitle(activity: SeriesPlayerActivity): String {
            // A series name of " Show " with episode "Ep 1" gives "Show - Ep 1"; a missing or
            // blank name gives just "Ep 1".
            val seriesName = activity.getIntent().getStringExtra("extra_series_name")?.trim()
            return if (seriesName.isNullOrBlank()) activity.episodeTitle else seriesName + " - " + activity.episodeTitle
        }
    }

    fun updateTitle(title: String?) {
        // A null title keeps the current one, and a blank title is rejected by takeIf, so
        // episodeTitle never becomes blank here.
        val t = title ?: episodeTitle
        episodeTitle = t.takeIf { it.isNotBlank() } ?: episodeTitle
        PlayerViewHelper.bindTitle(playerView, episodeTitle, coverUrl)
    }
}
