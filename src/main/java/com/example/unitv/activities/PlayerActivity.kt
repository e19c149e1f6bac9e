/*
 * Plays a live channel full screen with Media3 ExoPlayer, either on a player shared through
 * PlayerHolder or on one the activity builds and owns, as chosen by the intent's
 * keep-shared-player flag. Launch extras give the stream URL, start position and first EPG lines,
 * and the numeric stream id in the URL is looked up in SessionState.liveStreams to find the
 * current LiveStream. Remote keys open a quality overlay, whose badges group same-named streams by
 * SD, HD, FHD and HEVC, or a category and channel list; a choice in either reaches playChannel,
 * which builds URLs from saved credentials and calls prepareAndPlay. EPG text is held in fields
 * and pushed to the views by refreshEpgViews, while onStart attaches a player and onStop detaches
 * it.
 */
package com.example.unitv.activities

import app.adapters.ContentAdapter
import app.ui.CategoryAdapter
import app.common.PlayerHolder
import app.common.PlayerHolder.normalizeChannelName
import app.player.PlayerFactory
import app.player.StreamType
import app.player.PlayerListenerAdapter
import app.network.StatusReporter
import app.listeners.AllCategoryItem
import app.listeners.CastAdapter
import app.listeners.EpgLoadTask
import app.listeners.SimpleCategoryItem
import app.adapters.CategoryItem
import app.listeners.VideoQuality as LiveVideoQuality
import app.listeners.PlayerGestureListener

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R
import app.listeners.ChannelSelectAction
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.DispatchCallback
import com.example.unitv.utils.EpgParser
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.SessionState

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

class PlayerActivity : AppCompatActivity() {

    @JvmField
    val TAG = "UNITV_DEBUG"

    /**
     * The player in use: the PlayerHolder instance in shared mode, or one built by recreatePlayer
     * when ownsPlayer is true. onStop and releasePlayer set it back to null.
     */
    @JvmField
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    lateinit var progressBar: ProgressBar

    /**
     * URL last passed to prepareAndPlay; recreatePlayer replays it and resolveCurrentStreamFromUrl
     * reads the stream id from it.
     */
    var primaryUrl: String? = null
    var fallbackUrl: String? = null
    /**
     * Reset to false together with attemptCount whenever startStreamFor or recreatePlayer begins a
     * new stream or player.
     */
    var fallbackUsed = false
    /**
     * Milliseconds to seek to before playing; releasePlayer stores the owned player's position
     * here and finish returns it to the caller when no player is left.
     */
    var startPosition: Long = 0
    var attemptCount = 0

    lateinit var channelListOverlay: LinearLayout
    lateinit var recyclerCategorias: RecyclerView
    lateinit var recyclerCanais: RecyclerView
    lateinit var categoriaAdapter: CategoryAdapter
    lateinit var CanalAdapterPlayer: ContentAdapter
    @JvmField
    val UNSELECTED_ID = "-1"
    @JvmField
    val FAVORITES_CATEGORY_NAME = "Favoritos"

    /**
     * Set true only by recreatePlayer and false when onStart takes the shared player; it decides
     * whether releasePlayer really releases or only detaches.
     */
    var ownsPlayer: Boolean = false
    val isInternalPlayer get() = ownsPlayer
    val urlPrincipal get() = primaryUrl
    /** How long the channel overlay stays after the stream buffers. */
    val overlayHideDelayMillis = 4000L
    /**
     * Set only when onStart adds playerListener to the shared player, so onStop and releasePlayer
     * remove that listener once and then clear the flag.
     */
    var listenerAttached: Boolean = false

    /**
     * Read from the launch intent; false makes onStart skip PlayerHolder and use a player built
     * here.
     */
    var keepSharedPlayer: Boolean = false

    lateinit var infoOverlay: View
    lateinit var txtInfoChannel: TextView
    lateinit var imgSd: ImageView
    lateinit var imgHd: ImageView
    lateinit var imgFhd: ImageView
    lateinit var imgHevc: ImageView

    lateinit var txtEpgAgora: TextView
    lateinit var txtEpgProximo: TextView
    lateinit var txtEpgProximo2: TextView
    lateinit var txtEpgProximo3: TextView
    lateinit var txtSynopsis: TextView

    /**
     * Display lines for the overlay's EPG rows; an empty value hides its row in refreshEpgViews.
     * They are filled from launch extras and later by applyEpgListings.
     */
    @JvmField
    var epgNowLine = ""
    @JvmField
    var epgNextLine = ""
    @JvmField
    var epgNext2Line = ""
    @JvmField
    var epgNext3Line = ""
    @JvmField
    var synopsis = ""

    /**
     * Within this many milliseconds a non-forced fetchEpg for the same stream id returns without
     * fetching.
     */
    val EPG_REFRESH_INTERVAL_MS = 10000L
    @JvmField
    var lastEpgStreamId: String? = null
    @JvmField
    var lastEpgFetchTime = 0L

    /**
     * Name used when currentStream is null, for example before the URL's stream id has been found
     * in the session list.
     */
    @JvmField
    var currentChannelName: String = ""
    var currentChannelIcon: String? = null

    @JvmField
    var currentStream: LiveStream? = null
    /**
     * Streams of the playing channel per quality; an empty map means not built yet, and
     * selectQuality builds it on demand.
     */
    @JvmField
    var qualityOptions: Map<LiveVideoQuality, List<LiveStream>> = emptyMap()
    /**
     * Position last chosen inside each quality's list, so pressing the same badge again cycles
     * through that quality's streams; cleared when the channel's base name changes.
     */
    @JvmField
    val qualityIndexes = LinkedHashMap<LiveVideoQuality, Int>()
    /**
     * Normalized name the current qualityIndexes belong to.
     */
    var lastOptionsBase: String? = null

    /**
     * Bound to the main looper so posted runnables touch views on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var hideRunnable: Runnable? = null
    /**
     * Both the flag and the pending runnable are cleared together by cancelHideOverlay.
     */
    @JvmField
    var hideScheduled = false
    val OVERLAY_HIDE_DELAY_MS = 5000L

    var gestureDetector: GestureDetector? = null

    val maxAttempts = 5

    /**
     * A single instance, so removeListener in onStop and releasePlayer matches the object that was
     * added.
     */
    val playerListener = PlayerListenerAdapter(this, 2)

    companion object {
        // Blank text sets GONE rather than INVISIBLE, so an empty EPG row takes no space in the
        // layout.
        fun setTextOrHide(textView: TextView, text: String) {
            if (text.isBlank()) textView.visibility = View.GONE else { textView.visibility = View.VISIBLE; textView.text = text }
        }

        // The timestamp is in seconds and is multiplied by 1000 for Date, so 90 becomes 90000 ms;
        // any formatting failure yields "--:--".
        fun formatTime(fmt: SimpleDateFormat, tsSeconds: Long) = try { fmt.format(Date(tsSeconds * 1000)) } catch (_: Exception) { "--:--" }

        // Focus scales the view to 1.04 over 120 ms and marks it selected; losing focus scales
        // back to 1.0. The 0.65 alpha is set once here and is not changed by focus.
        fun applyFocusStyle(v: View) {
            v.setOnFocusChangeListener { view, hasFocus -> val scale = if (hasFocus) 1.04f else 1.0f; view.animate().scaleX(scale).scaleY(scale).setDuration(120).start(); view.isSelected = hasFocus }
            v.alpha = 0.65f
        }

        // Null or blank input returns an empty string; every other path ends in trimmed text.
        fun decodeText(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            val trimmed = raw.trim()
            // Text is only treated as Base64 when its length is a multiple of four, every character
            // is in the Base64 alphabet or a line break and it decodes to UTF-8 text with no control
            // characters, so plain titles like "Hoje" fall through to HTML stripping.
            if (trimmed.length % 4 == 0 && Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+$").matcher(trimmed).matches()) {
                try {
                    // Of the decoded text, the HTML-stripped form wins when it is not blank; a
                    // blank decode falls back to the original trimmed input, otherwise the
                    // unstripped decode is kept. A decode failure strips the original instead.
                    val decoded = CastAdapter.decodedText(Base64.decode(trimmed, Base64.DEFAULT)).trim()
                    val decodedClean = stripHtml(decoded)
                    when { decodedClean.isNotBlank() -> return decodedClean; decoded.isBlank() -> return trimmed; else -> return decoded }
                } catch (_: Exception) { return stripHtml(trimmed) }
            }
            return stripHtml(trimmed)
        }

        @Suppress("DEPRECATION")
        fun stripHtml(input: String): String = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY).toString().trim() else Html.fromHtml(input).toString().trim()
        } catch (_: Exception) { input }

        @JvmStatic
        fun detectQuality(name: String?): LiveVideoQuality {
            val n = (name ?: "").uppercase(Locale.ROOT)
            return when {
                "HEVC" in n || "265" in n || "H.265" in n -> LiveVideoQuality.HEVC
                "FHD" in n || "FULLHD" in n || "1080" in n -> LiveVideoQuality.FHD
                "HD" in n || "720" in n -> LiveVideoQuality.HD
                else -> LiveVideoQuality.SD
            }
        }

        // Splits on single spaces and drops blank tokens, one-character tokens and the exact words
        // TV, CANAL, AO and VIVO. For example "ESPN 2 ALT" becomes [ESPN, ALT], because the lone
        // digit is shorter than two characters.
        fun tokenizeName(name: String): List<String> = name.split(' ').map { it.trim() }.filter { it.isNotBlank() }.filter { it.length > 1 && it !in setOf("TV", "CANAL", "AO", "VIVO") }

        // Each leftover token must be a number or a known "alternative stream" marker
        fun isVariantSuffix(tokens: List<String>): Boolean { if (tokens.isEmpty()) return true; val allowed = setOf("OP", "OPCAO", "OPÇÃO", "ALT", "ALTERNATIVO", "BACKUP", "BKP", "EXTRA"); return tokens.all { token -> token.all { it.isDigit() } || token in allowed } }


        // Keeps the streams that pass every filter in turn: the category when one is given, the
        // adult rule (only adult names when isAdult is true, only non-adult names otherwise), the
        // EPG rule set by matchMode, and the name match. The activity argument is not read.
        fun filterStreams(allLive: List<LiveStream>, @Suppress("UNUSED_PARAMETER") activity: PlayerActivity, normalizedBase: String, categoryId: String?, isAdult: Boolean, epgChannelId: String?, matchMode: Int): ArrayList<LiveStream> {
            val out = ArrayList<LiveStream>()
            for (s in allLive) {
                if (categoryId != null && categoryId.isNotBlank() && s.categoryId != categoryId) continue
                val allowedByAdult = if (isAdult) ParentalControl.isAdultName(s.name) else !ParentalControl.isAdultName(s.name)
                if (!allowedByAdult) continue
                // Mode 1 needs the stream's EPG id to be present and equal, ignoring case, to the
                // given one; mode 2 also lets a stream without an EPG id pass; any other mode
                // skips the check. In modes 1 and 2 a null or blank given id lets every stream
                // pass.
                val epgOk = if (matchMode == 1) { (epgChannelId == null || epgChannelId.isBlank()) || (s.epgChannelId?.trim().orEmpty()).let { it.isNotBlank() && it.equals(epgChannelId, ignoreCase = true) } } else if (matchMode == 2) { (epgChannelId == null || epgChannelId.isBlank()) || (s.epgChannelId?.trim().orEmpty()).let { it.isBlank() || it.equals(epgChannelId, ignoreCase = true) } } else { true }
                if (!epgOk) continue
                val normalizedName = normalizeChannelName(s.name)
                // Names match when the normalized forms are equal, or when one token list starts
                // with the other and the extra tokens are variant suffixes. With normalized names
                // "ESPN" and "ESPN ALT", [ESPN] is a prefix and [ALT] is allowed, so they match;
                // "ESPN BRASIL" does not. "CANAL ESPN" against "ESPN" gives equal token lists, an
                // empty leftover and a match.
                val match = if (normalizedBase.isBlank() || normalizedName.isBlank()) false else if (normalizedName == normalizedBase) true else { val baseTokens = tokenizeName(normalizedBase); val nameTokens = tokenizeName(normalizedName); when { baseTokens.isEmpty() || nameTokens.isEmpty() -> false; nameTokens.size >= baseTokens.size && nameTokens.take(baseTokens.size) == baseTokens -> isVariantSuffix(nameTokens.drop(baseTokens.size)); baseTokens.size >= nameTokens.size && baseTokens.take(nameTokens.size) == nameTokens -> isVariantSuffix(baseTokens.drop(nameTokens.size)); else -> false } }
                if (match) out.add(s)
            }
            return out
        }

        // True only for at least two streams that detectQuality puts in at least two different
        // qualities; two HD streams give false.
        fun hasMultipleQualities(@Suppress("UNUSED_PARAMETER") activity: PlayerActivity, matches: ArrayList<LiveStream>): Boolean { if (matches.size < 2) return false; val qualities = matches.map { detectQuality(it.name) }.toSet(); return qualities.size >= 2 }
    }

    /**
     * Badges are listed in the fixed order SD, HD, FHD, HEVC, which is the order left and right
     * keys move through.
     */
    fun visibleQualityBadges(): List<ImageView> {
        val list = ArrayList<ImageView>(4)
        if (imgSd.visibility == View.VISIBLE) list.add(imgSd)
        if (imgHd.visibility == View.VISIBLE) list.add(imgHd)
        if (imgFhd.visibility == View.VISIBLE) list.add(imgFhd)
        if (imgHevc.visibility == View.VISIBLE) list.add(imgHevc)
        return list
    }

    fun hideInfoOverlay() { infoOverlay.visibility = View.GONE }

    /**
     * Returns true only when the XMLTV feed gave programmes for this channel and they were stored
     * through applyEpgListings; a failed request, an empty body, a parse error or no programmes
     * all log and return false. Null entries are dropped before storing, and the views are not
     * refreshed here.
     */
    suspend fun fetchXmltvFallback(username: String, password: String, s: LiveStream): Boolean {
        try {
            Log.w(TAG, "EPG_DEBUG: tentando XMLTV fallback...")
            val resp = RetrofitClient.apiService.getXmltv(username, password)
            if (!resp.isSuccessful) { Log.w(TAG, "EPG_DEBUG: XMLTV falhou code=${resp.code()}"); return false }
            val xml = try { resp.body()?.string().orEmpty() } catch (e: Exception) { "" }
            if (xml.isBlank()) { Log.w(TAG, "EPG_DEBUG: XMLTV vazio."); return false }
            val chId = try { s.epgChannelId } catch (_: Throwable) { null }
            val list = try { EpgParser.parseProgrammes(xml, s.name, chId) } catch (e: Exception) { Log.e(TAG, "EPG_DEBUG: erro parse XMLTV: ${e.message}"); emptyList() }
            if (list.isNotEmpty()) { Log.d(TAG, "EPG_DEBUG: XMLTV parse OK size=${list.size}"); applyEpgListings(list.filterNotNull()); return true }
            Log.w(TAG, "EPG_DEBUG: XMLTV veio mas não achou programas p/ canal.")
            return false
        } catch (e: Exception) { Log.e(TAG, "EPG_DEBUG: XMLTV erro ${e.message}") }
        return false
    }

    /**
     * Removes any pending hide runnable from the handler and clears both the runnable and the
     * flag.
     */
    fun cancelHideOverlay() { hideScheduled = false; hideRunnable?.let { handler.removeCallbacks(it) }; hideRunnable = null }

    fun startStreamFor(s: LiveStream) {
        val sp = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = sp.getString("username", "")
        val password = sp.getString("password", "")
        val rawBaseUrl = sp.getString("baseUrl", "")
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty() && !rawBaseUrl.isNullOrEmpty()) {
            val u = Uri.parse(rawBaseUrl); val sch = u.scheme ?: "http"; val host = u.authority.orEmpty()
            val primary = "$sch://$host/live/$username/$password/${s.streamId}.m3u8"; val fallback = "$sch://$host/live/$username/$password/${s.streamId}.ts"
            // Retry state and startPosition are reset so the new channel starts live rather than
            // at the previous channel's position.
            primaryUrl = primary; fallbackUrl = fallback; fallbackUsed = false; attemptCount = 0; startPosition = 0; prepareAndPlay(primary)
        } else { Toast.makeText(this, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show() }
    }

    /**
     * Needs primaryUrl; without it nothing is built. The view is detached before the new owned
     * player is attached, and the new player is stored before prepareAndPlay runs, so that call
     * finds a player instead of coming back here.
     */
    fun recreatePlayer() {
        Log.i(TAG, "initializePlayer: Criando novo player local (Recuperação de falha)")
        if (primaryUrl == null) { Log.e(TAG, "initializePlayer: primaryUrl é nula, cancelando..."); return }
        playerView.player = null; ownsPlayer = true
        val newPlayer = PlayerFactory.newBuilder(this, StreamType.LIVE).build()
        newPlayer.addListener(playerListener); newPlayer.playWhenReady = true; if (startPosition > 0) newPlayer.seekTo(startPosition); player = newPlayer; playerView.player = newPlayer
        fallbackUsed = false; attemptCount = 0
        Log.d(TAG, "Novo player criado com sucesso. Chamando prepareAndPlay...")
        primaryUrl?.let { prepareAndPlay(it) }
    }

    fun isInfoOverlayVisible(): Boolean = infoOverlay.visibility == View.VISIBLE

    /**
     * Throttled per stream: with calls for one stream at 0, 6000 and 11000 ms and force false, the
     * second is skipped and the third fetches. The stream id must parse as an Int. The id and time
     * are stored before the credential check, so blank credentials also hold off later unforced
     * calls for the interval.
     */
    fun fetchEpg(force: Boolean) {
        val s = currentStream ?: run { Log.w(TAG, "EPG: currentChannelStream nulo, não dá pra buscar."); return }
        val streamId = s.streamId.toString()
        val streamIdInt = streamId.toIntOrNull() ?: run { Log.w(TAG, "EPG: streamId inválido (não é Int): $streamId"); return }
        val now = System.currentTimeMillis()
        val sameStream = streamId == lastEpgStreamId; val recentlyFetched = (now - lastEpgFetchTime) < EPG_REFRESH_INTERVAL_MS
        if (!force && sameStream && recentlyFetched) return
        lastEpgStreamId = streamId; lastEpgFetchTime = now
        val username = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("username", "") ?: ""; val password = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("password", "") ?: ""
        if (username.isBlank() || password.isBlank()) { Log.w(TAG, "EPG: user/pass vazios."); return }
        Log.d(TAG, "EPG_DEBUG: buscando EPG streamId=$streamIdInt canal=${s.name}")
        // The short EPG first, XMLTV when it is refused; the views are refreshed only on success,
        // so a failed fetch keeps the lines already on screen.
        lifecycleScope.launch { EpgLoadTask(this@PlayerActivity, username, password, streamIdInt, s).run() }
    }

    /**
     * Takes up to four programmes in the order given as now, next and two later slots; a blank
     * title empties that line and the synopsis comes only from the first. A null or empty list
     * clears every line. Only the fields change; refreshEpgViews must run to show them.
     */
    fun applyEpgListings(programs: List<EpgListing>?) {
        if (programs.isNullOrEmpty()) { epgNowLine = ""; epgNextLine = ""; epgNext2Line = ""; epgNext3Line = ""; synopsis = ""; return }
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        val now = programs.getOrNull(0); val next = programs.getOrNull(1); val next2 = programs.getOrNull(2); val next3 = programs.getOrNull(3)
        if (now != null) { val title = decodeText(now.title); val timeStr = formatTime(fmt, now.startTimestamp); epgNowLine = if (title.isBlank()) "" else "Agora ($timeStr): $title"; synopsis = decodeText(now.description) } else { epgNowLine = ""; synopsis = "" }
        if (next != null) { val t = decodeText(next.title); val s = formatTime(fmt, next.startTimestamp); epgNextLine = if (t.isBlank()) "" else "A seguir ($s): $t" } else epgNextLine = ""
        if (next2 != null) { val t = decodeText(next2.title); val s = formatTime(fmt, next2.startTimestamp); epgNext2Line = if (t.isBlank()) "" else "Depois ($s): $t" } else epgNext2Line = ""
        if (next3 != null) { val t = decodeText(next3.title); val s = formatTime(fmt, next3.startTimestamp); epgNext3Line = if (t.isBlank()) "" else "Mais tarde ($s): $t" } else epgNext3Line = ""
    }

    /**
     * Prefers the resolved stream's name and icon over the intent's; a blank name reports nothing.
     */
    fun publishNowPlaying() { val name = currentStream?.name ?: currentChannelName; if (name.isBlank()) return; val icon = currentStream?.streamIcon ?: currentChannelIcon; StatusReporter.report(this, name, "live", icon) }

    /**
     * With no player it defers to recreatePlayer, which builds one and calls back in. Each call
     * records the URL, resolves the stream from it and asks for EPG without forcing, so the
     * throttle applies.
     */
    fun prepareAndPlay(url: String) {
        val currentPlayer = player
        if (currentPlayer == null) { Log.e(TAG, "prepareAndPlay: Player é nulo, tentando inicializar..."); recreatePlayer(); return }
        progressBar.visibility = View.VISIBLE; primaryUrl = url; resolveCurrentStreamFromUrl(url); fetchEpg(force = false)
        val dataSourceFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setUserAgent("UniTV_Android")
        // An unparseable URL shows a toast, hides the spinner and stops before the player is
        // touched.
        val mediaItem = try { MediaItem.fromUri(Uri.parse(url)) } catch (_: Exception) { Toast.makeText(this, "URL do stream é inválida.", Toast.LENGTH_LONG).show(); progressBar.visibility = View.GONE; return }
        // The HLS source is chosen when ".m3u8" appears anywhere in the lowercased URL; any other
        // URL, such as a ".ts" stream, gets a progressive source.
        val mediaSource = if (url.lowercase(Locale.ROOT).contains(".m3u8")) { HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem) } else { ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(mediaItem) }
        // An IllegalStateException resets PlayerHolder and builds an owned player; any other
        // exception is only logged and leaves the player as it was.
        try { currentPlayer.setMediaSource(mediaSource); if (startPosition > 0) currentPlayer.seekTo(startPosition); Log.d(TAG, "Chamando prepare() no player..."); currentPlayer.prepare(); currentPlayer.play() }
        catch (e: IllegalStateException) { Log.e(TAG, "Erro crítico de thread morta no prepare: ${e.message}"); PlayerHolder.reset(); recreatePlayer() }
        catch (e: Exception) { Log.e(TAG, "Erro genérico no prepare: ${e.message}") }
    }

    /**
     * A shared player is never released here, only stripped of playerListener. An owned player has
     * its position saved to startPosition, its surface cleared and is released.
     */
    fun releasePlayer() {
        val cleanListener = playerListener
        if (!ownsPlayer) { if (listenerAttached) { val p = player; if (p != null) p.removeListener(cleanListener); listenerAttached = false }; return }
        val p = player; if (p != null) { startPosition = p.currentPosition; p.clearVideoSurface(); p.removeListener(cleanListener); p.release() }
        player = null
    }

    /**
     * Stores the new stream and forces an EPG fetch before playback. Adult names first go through
     * the PIN prompt, whose result is passed to ChannelSelectAction. An owned player is stopped
     * first; the shared branch does not stop it.
     */
    fun playChannel(s: LiveStream) {
        currentStream = s; currentChannelName = s.name; currentChannelIcon = s.streamIcon; fetchEpg(force = true)
        if (!ownsPlayer) { if (ParentalControl.isAdultName(s.name)) { ParentalControl.promptPin(this) { ok -> ChannelSelectAction(this, s, 0).invoke(ok) }; return }; startStreamFor(s); return }
        player?.stop()
        if (ParentalControl.isAdultName(s.name)) { ParentalControl.promptPin(this) { ok -> ChannelSelectAction(this, s, 0).invoke(ok) }; return }
        startStreamFor(s)
    }

    /**
     * For example ".../live/u/p/42.m3u8" gives "42". A non-numeric segment, a missing session list
     * or an unknown id returns with the current stream fields unchanged.
     */
    fun resolveCurrentStreamFromUrl(url: String?) {
        // The stream id is the numeric last path segment, without its extension
        val idStr = try { if (url.isNullOrBlank()) null else Uri.parse(url).lastPathSegment?.substringBeforeLast('.')?.takeIf { segment -> segment.all { it.isDigit() } } } catch (_: Exception) { null }
        if (idStr == null) return
        val live = SessionState.liveStreams ?: return
        val found = live.firstOrNull { it.streamId.toString() == idStr } ?: return
        currentStream = found; currentChannelName = found.name; currentChannelIcon = found.streamIcon
        Log.d(TAG, "resolveCurrentStreamFromUrl: streamId=$idStr name=${found.name}")
    }

    /**
     * Each press moves one step through the chosen quality's list. With three HD options, the
     * current HD stream at index 0 and no stored index, the next index is (3 + 1) % 3 = 1 and the
     * toast shows "(2/3)"; a stored index overrides the found one. Picking another quality starts
     * at index 0.
     */
    fun selectQuality(quality: LiveVideoQuality) {
        if (qualityOptions.isEmpty()) qualityOptions = buildQualityOptions()
        val options = qualityOptions[quality] ?: run { Toast.makeText(this, "Qualidade não disponível", Toast.LENGTH_SHORT).show(); return }
        if (options.isEmpty()) { Toast.makeText(this, "Qualidade não disponível", Toast.LENGTH_SHORT).show(); return }
        val currentName = currentStream?.name ?: currentChannelName; val currentQuality = detectQuality(currentName)
        val currentStreamId = currentStream?.streamId
        var startIndex = -1
        if (currentQuality == quality) { if (currentStreamId != null) startIndex = options.indexOfFirst { it.streamId == currentStreamId }; qualityIndexes[quality]?.let { startIndex = it } }
        val nextIndex = if (currentQuality == quality) ((options.size + (startIndex + 1)) % options.size) else 0
        // When the chosen stream is already playing, as with a single option of the current
        // quality, it returns with no toast or switch.
        qualityIndexes[quality] = nextIndex; val nextStream = options[nextIndex]; if (this.currentStream?.streamId == nextStream.streamId) return
        val suffix = if (options.size > 1) " (${nextIndex + 1}/${options.size})" else ""; Toast.makeText(this, "Trocando para: ${nextStream.name}$suffix", Toast.LENGTH_SHORT).show()
        // Options, EPG lines and throttle state are cleared so the new stream's data is rebuilt
        // and fetched rather than taken from the old channel.
        currentStream = nextStream; currentChannelName = nextStream.name; qualityOptions = emptyMap(); epgNowLine = ""; epgNextLine = ""; epgNext2Line = ""; epgNext3Line = ""; synopsis = ""; lastEpgStreamId = null; lastEpgFetchTime = 0L; refreshEpgViews(); fetchEpg(force = true); playChannel(nextStream)
    }

    /**
     * Rebuilds the options on each opening and shows only the badges of qualities present. Focus
     * goes to the badge of the playing quality when shown, otherwise to the highest quality shown,
     * and to the player view when none is.
     */
    fun showQualitySelector() {
        if (currentStream == null) { resolveCurrentStreamFromUrl(primaryUrl) }
        qualityOptions = buildQualityOptions(); val playingName = currentStream?.name ?: currentChannelName; val normalizedName = normalizeChannelName(playingName).ifBlank { if (playingName.isBlank()) "Canal" else playingName }; infoOverlay.visibility = View.VISIBLE; txtInfoChannel.text = normalizedName; refreshEpgViews(); fetchEpg(force = false); imgSd.visibility = if (qualityOptions.containsKey(LiveVideoQuality.SD)) View.VISIBLE else View.GONE; imgHd.visibility = if (qualityOptions.containsKey(LiveVideoQuality.HD)) View.VISIBLE else View.GONE; imgFhd.visibility = if (qualityOptions.containsKey(LiveVideoQuality.FHD)) View.VISIBLE else View.GONE; imgHevc.visibility = if (qualityOptions.containsKey(LiveVideoQuality.HEVC)) View.VISIBLE else View.GONE
        Log.d(TAG, "showQualitySelectorOverlay: playing=$playingName hasSD=${imgSd.visibility == View.VISIBLE} hasHD=${imgHd.visibility == View.VISIBLE} hasFHD=${imgFhd.visibility == View.VISIBLE} hasHEVC=${imgHevc.visibility == View.VISIBLE}")
        val currentQuality = detectQuality(playingName)
        if (currentQuality == LiveVideoQuality.SD && imgSd.visibility == View.VISIBLE) { imgSd.requestFocus(); return }; if (currentQuality == LiveVideoQuality.HD && imgHd.visibility == View.VISIBLE) { imgHd.requestFocus(); return }; if (currentQuality == LiveVideoQuality.FHD && imgFhd.visibility == View.VISIBLE) { imgFhd.requestFocus(); return }; if (currentQuality == LiveVideoQuality.HEVC && imgHevc.visibility == View.VISIBLE) { imgHevc.requestFocus(); return }
        when { imgHevc.visibility == View.VISIBLE -> imgHevc.requestFocus(); imgFhd.visibility == View.VISIBLE -> imgFhd.requestFocus(); imgHd.visibility == View.VISIBLE -> imgHd.requestFocus(); imgSd.visibility == View.VISIBLE -> imgSd.requestFocus(); else -> playerView.requestFocus() }
    }

    /**
     * Tries three passes: strict EPG match, then EPG relaxed, then no EPG check. A later pass
     * replaces the matches only when it finds something, and passes stop once two qualities
     * appear.
     */
    fun buildQualityOptions(): Map<LiveVideoQuality, List<LiveStream>> {
        val allLive = SessionState.liveStreams ?: emptyList(); val currentName = currentStream?.name ?: currentChannelName; val base = normalizeChannelName(currentName)
        if (base.isBlank() || allLive.isEmpty()) return emptyMap()
        // A new base name restarts every badge cycle from the start.
        if (base != lastOptionsBase) { lastOptionsBase = base; qualityIndexes.clear() }
        val currentCategoryId = currentStream?.categoryId; var currentEpgId = currentStream?.epgChannelId?.trim(); if (currentEpgId.isNullOrBlank()) currentEpgId = null
        val isAdultPlaying = currentStream?.name?.let { ParentalControl.isAdultName(it) } ?: false
        var matches = filterStreams(allLive, this, base, currentCategoryId, isAdultPlaying, currentEpgId, 1)
        if (!hasMultipleQualities(this, matches)) { val relaxedEpg = filterStreams(allLive, this, base, currentCategoryId, isAdultPlaying, currentEpgId, 2); if (relaxedEpg.isNotEmpty()) matches = relaxedEpg }
        if (!hasMultipleQualities(this, matches)) { val relaxedAll = filterStreams(allLive, this, base, currentCategoryId, isAdultPlaying, currentEpgId, 3); if (relaxedAll.isNotEmpty()) matches = relaxedAll }
        // The playing stream is put first when the filters left it out, so its own quality is
        // always offered.
        val current = currentStream; val candidates: List<LiveStream> = if (current != null && matches.indexOfFirst { it.streamId == current.streamId } < 0) (listOf(current) + matches) else matches
        if (candidates.isEmpty()) return emptyMap()
        val grouped = LinkedHashMap<LiveVideoQuality, MutableList<LiveStream>>()
        // Groups keep the order in which each quality first appears, and a stream id already in a
        // group is skipped.
        for (s in candidates) { val q = detectQuality(s.name); val list = grouped.getOrPut(q) { ArrayList() }; if (list.any { it.streamId == s.streamId }) continue; list.add(s) }
        val finalMap = grouped.filter { it.value.isNotEmpty() }
        val breakdown = finalMap.entries.joinToString { (k, v) -> "$k=${v.size}" }
        Log.d(TAG, "buildQualityOptionsForCurrent: base=$base cat=${currentCategoryId ?: "-"} epg=${currentEpgId ?: "-"} matches=${candidates.size} counts=$breakdown")
        return finalMap
    }

    /**
     * Handled in order: keys of the quality overlay, then Center/Enter opening it, then navigation
     * in the channel list, then Left opening the list; anything else goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isInfoOverlayVisible() && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> { hideInfoOverlay(); playerView.requestFocus(); return true }
                // Moves one badge left and stops at the first; with [SD, HD, FHD] and HD focused,
                // focus goes to SD. With no badge focused the first one gets focus.
                KeyEvent.KEYCODE_DPAD_LEFT -> { val visible = visibleQualityBadges(); if (visible.isEmpty()) return true; val currentIndex = visible.indexOfFirst { it.isFocused }; val target = if (currentIndex == -1) 0 else (currentIndex - 1).coerceAtLeast(0); visible[target].requestFocus(); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { val visible = visibleQualityBadges(); if (visible.isEmpty()) return true; val currentIndex = visible.indexOfFirst { it.isFocused }; val target = if (currentIndex == -1) 0 else (currentIndex + 1).coerceAtMost(visible.size - 1); visible[target].requestFocus(); return true }
                // Center or Enter clicks the focused badge, which runs selectQuality; otherwise
                // the first visible badge gets focus. The key is consumed either way.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { when { imgSd.isFocused -> { imgSd.performClick(); return true }; imgHd.isFocused -> { imgHd.performClick(); return true }; imgFhd.isFocused -> { imgFhd.performClick(); return true }; imgHevc.isFocused -> { imgHevc.performClick(); return true } ; else -> { val visible = visibleQualityBadges(); if (visible.isNotEmpty()) { visible.first().requestFocus(); return true } } } ; return true }
            }
        }
        // While the channel list is shown these keys go to the default dispatch, so they select a
        // row instead of opening the quality overlay.
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)) { if (channelListOverlay.visibility == View.VISIBLE) return super.dispatchKeyEvent(event); showQualitySelector(); return true }
        // Left in channels moves to categories and Left in categories closes the list; Right moves
        // from categories to channels and closes from channels; Back closes it.
        if (channelListOverlay.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) { when (event.keyCode) { KeyEvent.KEYCODE_DPAD_LEFT -> { if (recyclerCanais.hasFocus()) { recyclerCategorias.requestFocus(); } else { channelListOverlay.visibility = View.GONE; playerView.requestFocus() }; return true }; KeyEvent.KEYCODE_DPAD_RIGHT -> { if (recyclerCategorias.hasFocus()) { recyclerCanais.requestFocus(); return true } ; if (recyclerCanais.hasFocus()) { channelListOverlay.visibility = View.GONE; playerView.requestFocus(); return true } ; return super.dispatchKeyEvent(event) }; KeyEvent.KEYCODE_BACK -> { channelListOverlay.visibility = View.GONE; playerView.requestFocus(); return true } } }
        if (event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return super.dispatchKeyEvent(event)
        // Left with no overlay open shows the channel list and focuses categories. The adapter
        // check matters because it is only created when session data existed in onCreate.
        channelListOverlay.visibility = View.VISIBLE; recyclerCategorias.requestFocus(); if (::CanalAdapterPlayer.isInitialized && CanalAdapterPlayer.items.size == 0) CanalAdapterPlayer.setItems(emptyList()); return true
    }

    /**
     * The player is not released here; the caller gets the live position, or startPosition when no
     * player is left.
     */
    override fun finish() { val result = Intent(); result.putExtra("extra_return_position", player?.currentPosition ?: startPosition); setResult(RESULT_OK, result); Log.d(TAG, "PlayerActivity: finish - Encerrando sem matar o player"); super.finish() }

    /**
     * EPG fields are cleared and then refilled from the launch extras. Without a primary URL the
     * activity finishes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_player); window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playerView = findViewById(R.id.player_view); progressBar = findViewById(R.id.progress_bar); channelListOverlay = findViewById(R.id.layoutOverlayCanais); recyclerCategorias = findViewById(R.id.recyclerCanalCategorias); recyclerCanais = findViewById(R.id.recyclerCanais)
        infoOverlay = findViewById(R.id.overlayInfoPlayer); txtInfoChannel = findViewById(R.id.txtCanalInfo); imgSd = findViewById(R.id.imgBadgeSD); imgHd = findViewById(R.id.imgBadgeHD); imgFhd = findViewById(R.id.imgBadgeFHD); imgHevc = findViewById(R.id.imgBadgeHEVC)
        txtEpgAgora = findViewById(R.id.txtEpgAgora); txtEpgProximo = findViewById(R.id.txtEpgProximo); txtEpgProximo2 = findViewById(R.id.txtEpgProximo2); txtEpgProximo3 = findViewById(R.id.txtEpgProximo3); txtSynopsis = findViewById(R.id.txtSinopse)
        imgSd.isFocusable = true; imgSd.isFocusableInTouchMode = true; imgSd.isClickable = true; imgSd.setOnClickListener { selectQuality(LiveVideoQuality.SD) }; applyFocusStyle(imgSd)
        imgHd.isFocusable = true; imgHd.isFocusableInTouchMode = true; imgHd.isClickable = true; imgHd.setOnClickListener { selectQuality(LiveVideoQuality.HD) }; applyFocusStyle(imgHd)
        imgFhd.isFocusable = true; imgFhd.isFocusableInTouchMode = true; imgFhd.isClickable = true; imgFhd.setOnClickListener { selectQuality(LiveVideoQuality.FHD) }; applyFocusStyle(imgFhd)
        imgHevc.isFocusable = true; imgHevc.isFocusableInTouchMode = true; imgHevc.isClickable = true; imgHevc.setOnClickListener { selectQuality(LiveVideoQuality.HEVC) }; applyFocusStyle(imgHevc)
        hideInfoOverlay(); epgNowLine = ""; epgNextLine = ""; epgNext2Line = ""; epgNext3Line = ""; synopsis = ""; lastEpgStreamId = null; lastEpgFetchTime = 0L; refreshEpgViews()
        primaryUrl = intent.getStringExtra("extra_primary_url"); fallbackUrl = intent.getStringExtra("extra_fallback_url"); keepSharedPlayer = intent.getBooleanExtra("extra_keep_shared_player", false); startPosition = intent.getLongExtra("extra_start_position", 0L)
        currentChannelName = intent.getStringExtra("extra_channel_name").orEmpty(); currentChannelIcon = intent.getStringExtra("extra_channel_icon"); epgNowLine = intent.getStringExtra("extra_epg_agora").orEmpty(); epgNextLine = intent.getStringExtra("extra_epg_proximo").orEmpty(); epgNext2Line = intent.getStringExtra("extra_epg_proximo2").orEmpty(); epgNext3Line = intent.getStringExtra("extra_epg_proximo3").orEmpty(); synopsis = intent.getStringExtra("extra_synopsis").orEmpty(); refreshEpgViews()
        val resolvedPrimary = primaryUrl; if (resolvedPrimary.isNullOrBlank()) { Toast.makeText(this, "Erro: URL do canal não encontrada.", Toast.LENGTH_LONG).show(); finish(); return }
        resolveCurrentStreamFromUrl(primaryUrl)
        val liveStreams = SessionState.liveStreams ?: emptyList()
        val categories = SessionState.liveCategories?.toList() ?: emptyList()
        // The category and channel lists are set up only when both session lists are non-empty;
        // otherwise their adapters stay uninitialized.
        if (liveStreams.isNotEmpty() && categories.isNotEmpty()) {
            val categoryItems = buildList<CategoryItem> {
                // The all-channels entry always comes first.
                add(AllCategoryItem(this@PlayerActivity))
                for (category in categories) {
                    if (category != null) { add(category); continue }
                    // Reflection fallback for entries that are not usable categories
                    try {
                        val idField = LiveCategory::class.java.getDeclaredField("categoryId")
                        idField.isAccessible = true
                        val nameField = LiveCategory::class.java.getDeclaredField("categoryName")
                        nameField.isAccessible = true
                        val id = idField.get(category)?.toString() ?: ""
                        val name = nameField.get(category)?.toString() ?: ""
                        add(SimpleCategoryItem(id, name))
                    } catch (_: Exception) {}
                }
            }
            // The category callback gets the full live list, and picking a channel closes the
            // overlay and returns focus to the player before playChannel runs.
            categoriaAdapter = CategoryAdapter(categoryItems, DispatchCallback(2, this, liveStreams))
            recyclerCategorias.layoutManager = LinearLayoutManager(this)
            recyclerCategorias.adapter = categoriaAdapter
            CanalAdapterPlayer = ContentAdapter { stream: LiveStream -> channelListOverlay.visibility = View.GONE; playerView.requestFocus(); playChannel(stream) }
            recyclerCanais.layoutManager = LinearLayoutManager(this)
            recyclerCanais.adapter = CanalAdapterPlayer
        }
        // Touches on the player view go to the gesture detector; false is returned when it is
        // missing.
        gestureDetector = GestureDetector(this, PlayerGestureListener(this)); playerView.setOnTouchListener { _, event -> gestureDetector?.onTouchEvent(event) ?: false }
    }

    /**
     * Cancels the pending hide, clears the reported status and screen-on flag, and drops the
     * player reference without releasing it.
     */
    override fun onDestroy() { super.onDestroy(); cancelHideOverlay(); StatusReporter.clear(); window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); player = null }

    /**
     * On API 23 and below an owned player is released at pause; newer versions keep it until
     * onStop.
     */
    override fun onPause() { super.onPause(); if (ownsPlayer && Build.VERSION.SDK_INT <= 23) { releasePlayer() }; cancelHideOverlay() }

    @Suppress("DEPRECATION")
    override fun onResume() { super.onResume(); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { window.insetsController?.let { controller -> controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()); controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE } } else { window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN }; if (PlayerHolder.player == null) { if (Build.VERSION.SDK_INT <= 23 || player == null) recreatePlayer() } }

    /**
     * Without the shared-player flag it builds an owned player only if none exists.
     */
    override fun onStart() { super.onStart(); Log.d(TAG, "PlayerActivity: onStart"); if (!keepSharedPlayer) { if (player == null) recreatePlayer(); return }
        try {
            var shared: ExoPlayer? = PlayerHolder.player
            var sharedAlive = false
            if (shared != null) {
                // Reading the state fails when the shared player's thread is dead
                try { shared.playbackState; sharedAlive = true } catch (e: Exception) { Log.e("UNITV_DEBUG", "PlayerHolder: Thread morta detectada, reiniciando..."); PlayerHolder.reset() }
            }
            // A missing or dead shared player is replaced by a new one stored back in
            // PlayerHolder.
            if (!sharedAlive) { Log.d("UNITV_DEBUG", "PlayerHolder: Criando nova instância."); shared = PlayerFactory.newBuilder(this, StreamType.LIVE).build(); PlayerHolder.player = shared }
            // The shared player is attached as not owned. An idle or ended player is prepared with
            // primaryUrl, while a player already ready only has its now-playing status reported.
            player = shared; playerView.player = shared; player?.addListener(playerListener); listenerAttached = true; ownsPlayer = false; primaryUrl?.let { resolveCurrentStreamFromUrl(it) }; if (player?.playbackState == Player.STATE_IDLE || player?.playbackState == Player.STATE_ENDED) primaryUrl?.let { prepareAndPlay(it) } else if (player?.playbackState == Player.STATE_READY) publishNowPlaying() }
        catch (e: Exception) { Log.e(TAG, "Erro ao iniciar player no onStart: ${e.message}"); recreatePlayer() }
    }

    /**
     * The listener and view are always detached. Only an owned player is released, also when it
     * stands in for a failed shared one, so a shared player keeps running after the activity stops.
     */
    override fun onStop() { super.onStop(); Log.d(TAG, "PlayerActivity: onStop - Desvinculando visão"); cancelHideOverlay(); StatusReporter.clear(); val cleanListener = playerListener; if (listenerAttached) { player?.removeListener(cleanListener); listenerAttached = false }; if (ownsPlayer) { releasePlayer() }; playerView.player = null; player = null }

    /**
     * Copies each EPG field into its view, hiding the rows whose text is blank.
     */
    fun refreshEpgViews() {
        setTextOrHide(txtEpgAgora, epgNowLine)
        setTextOrHide(txtEpgProximo, epgNextLine)
        setTextOrHide(txtEpgProximo2, epgNext2Line)
        setTextOrHide(txtEpgProximo3, epgNext3Line)
        setTextOrHide(txtSynopsis, synopsis)
    }
}
