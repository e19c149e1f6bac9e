/*
 * Builds a full-screen home screen for a TV-style player: a hero panel showing one movie or
 * series, horizontal rows of movie and series cards, and a row of favorite live channels. Startup
 * first shows a plain spinner view, then hands off to MainActivityInitializer, which binds the
 * lateinit views under their alias names. populateRecyclers fills the rows from SessionState and
 * either starts the hero rotation loop or shows the first series. The hero, synopsis cache,
 * selection ids and coroutine jobs are shared state that the listener and loader classes read and
 * change through this activity. Background jobs are cancelled in onDestroy.
 */
package com.example.unitv.activities

import viewmodel.ChannelGuideViewModel
import com.example.unitv.controllers.HomeController
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.VencimentoAlertHelper
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.listeners.MainFocusListener
import app.listeners.MainActivityActionHandler
import app.listeners.LiveChannelAdapter
import app.listeners.IconSortComparator
import app.listeners.SaveCacheCoroutine
import app.listeners.SortComparator
import app.listeners.syncAccount
import app.listeners.MainActivityInitializer
import app.listeners.SynopsisLoader
import app.listeners.StreamRotationLoop
import app.listeners.StreamCardAdapter
import java.util.Locale

class MainActivity : AppCompatActivity() {

    companion object {

        /**
         * Exposed as a public constant so other classes can use it.
         */
        const val DEFAULT_ZERO = 0

        /**
         * Returns the larger of a text rating and a numeric one, and treats unparsable or missing
         * values as 0.0. The text may use a comma as the decimal mark: ("7,5", 3.8) gives 7.5, and
         * (null, null) gives 0.0.
         */
        fun parseRating(a: String?, b: Double?): Double {
            val fromA = a?.replace(",", ".")?.toDoubleOrNull() ?: 0.0
            val fromB = b ?: 0.0
            return maxOf(fromA, fromB)
        }
    }

    // ── Views ────────────────────────────────────────────────────────────────
    lateinit var statusText: TextView
    lateinit var recyclerMovie: RecyclerView
    lateinit var recyclerSeriesHome: RecyclerView

    lateinit var searchButton: ImageButton
    lateinit var profileButton: ImageButton
    lateinit var menuButton: ImageButton
    lateinit var recyclerHomeTop: RecyclerView
    lateinit var txtTime: TextView
    lateinit var homeController: HomeController
    /**
     * Another name for homeController, through property delegation.
     */
    var dataStore by this::homeController
    /**
     * A read-only alias that returns the same controller object.
     */
    val remoteBlocker get() = homeController

    // Hero unificado — dados VOD e Série
    lateinit var heroContainer: RelativeLayout
    lateinit var heroImageMovie: ImageView
    lateinit var heroTxtName: TextView
    lateinit var heroTxtDesc: TextView
    lateinit var heroTxtDuration: TextView
    lateinit var heroTxtYear: TextView
    lateinit var heroTxtGenre: TextView
    lateinit var heroTxtPlay: TextView

    lateinit var recyclerChannels: RecyclerView

    // The same views under the names MainActivityInitializer binds them by.
    var expiryText by this::txtTime
    var btnSetting by this::menuButton
    var btnAccount by this::searchButton
    var btnReload by this::profileButton
    var recyclerHome by this::recyclerHomeTop
    var heroTxtTitle by this::heroTxtName
    var heroBtnPlay by this::heroContainer

    var posterView: ImageView? = null
    var activeDialog: Dialog? = null
    lateinit var initialLoadingOverlay: FrameLayout

    // ── Estado do Hero ────────────────────────────────────────────────────────
    /** Lista de filmes ativa. */
    var movies: List<VodStream> = emptyList()

    var series: List<Series> = emptyList()
    var selectedVod: VodStream? = null
    var selectedSeries: Series? = null

    /** Job da rotação do featured. */
    var featuredJob: Job? = null

    /** Job de background. */
    var loadJob: Job? = null

    /** ID do stream atualmente selecionado no hero. */
    var selectedStreamId: Int = -1
    /**
     * A read-only alias for selectedStreamId, which stays at -1 while a series or nothing is in
     * the hero.
     */
    val currentHeroId get() = selectedStreamId
    /** The hero shows what the user chose: the rotation leaves it alone. */
    var heroSelectedByUser = false
    /**
     * Exposed as a plain Java field, with no getter or setter.
     */
    @JvmField
    var isLoaded: Boolean = false
    /**
     * Holds the single in-flight synopsis load, so a new VOD selection can cancel the previous
     * one.
     */
    var synopsisJob: Job? = null

    /** Chave da cache: streamId → synopsis. */
    val synopsisCache = LinkedHashMap<Int, String>()

    // CoroutineScope cancelado em onDestroy
    val mainScope = CoroutineScope(Dispatchers.Main + Job())
    val viewModel: ChannelGuideViewModel by viewModels()
    val channelGuideViewModel get() = viewModel

    /**
     * Favorite ids are stored as strings, so each stream id is turned into a string before it is
     * compared. Adult-named channels are dropped even when they are marked as favorites.
     */
    fun refreshFavorites() {
        val saved = FavoritesStore.getFavoriteIds(this)
        val raw = SessionState.liveStreams.filter { saved.contains(it.streamId.toString()) }
        val list = raw.filter { !ParentalControl.isAdultName(it.name) }

        // The adapter is updated only if it is already a LiveChannelAdapter; otherwise only the
        // visibility below changes.
        val adapter = recyclerChannels.adapter as? LiveChannelAdapter
        if (adapter != null) {
            adapter.items = list
            adapter.notifyDataSetChanged()
        }

        val header = findViewById<TextView?>(R.id.txt_favorites_header)
        // An empty favorites list hides both the header and the row, so no blank section is left
        // on screen.
        if (list.isEmpty()) {
            header?.visibility = View.GONE
            recyclerChannels.visibility = View.GONE
        } else {
            header?.visibility = View.VISIBLE
            recyclerChannels.visibility = View.VISIBLE
            header?.text = "Canais Favoritos"
        }
    }

    /**
     * Returns quietly if called before the overlay is bound. Cancelling first stops a fade-in
     * still running from showLoadingOverlay, which would otherwise fight this fade-out.
     */
    fun hideInitialOverlay() {
        if (!::initialLoadingOverlay.isInitialized) return
        initialLoadingOverlay.animate().cancel()
        initialLoadingOverlay.animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction {
                initialLoadingOverlay.visibility = View.GONE
                // Alpha is reset after the view is hidden, so the overlay starts opaque the next
                // time it is made visible.
                initialLoadingOverlay.alpha = 1f
            }
            .start()
    }

    /**
     * Rejects null, whitespace-only text and the literal text "null" in any letter case, such as
     * "NULL".
     */
    fun isValidText(value: String?): Boolean =
        value != null && !value.isBlank() && !value.equals("null", ignoreCase = true)

    /**
     * Drops items with blank names, sorts them with the nested comparators, and keeps the first
     * item for each streamId after sorting. It returns at most 40 items.
     */
    fun buildMovieItems(source: List<VodStream>): List<VodStream> {
        return source.asSequence()
            .filter { !it.name.isNullOrBlank() }
            .sortedWith(SortComparator(SortComparator(IconSortComparator(this, 0), this, 6), this, 7))
            .distinctBy { it.streamId }
            .take(40)
            .toList()
    }

    /**
     * Works the same way as buildMovieItems, but is keyed on seriesId and uses different
     * comparator selectors.
     */
    fun buildSeriesItems(source: List<Series>): List<Series> {
        return source.asSequence()
            .filter { !it.name.isBlank() }
            .sortedWith(SortComparator(SortComparator(IconSortComparator(this, 1), this, 8), this, 9))
            .distinctBy { it.seriesId }
            .take(40)
            .toList()
    }

    fun refreshFeatured(force: Boolean) {
        // A running load is left alone unless force is set. With force, the old job is cancelled
        // and replaced, so only one job is tracked in loadJob.
        if (loadJob?.isActive == true && !force) return
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.Default) {
            SaveCacheCoroutine(this@MainActivity, force)()
        }
    }

    /**
     * Does nothing until account info is loaded.
     */
    fun updateExpiryDate() {
        val info = SessionState.userInfo ?: return
        val helper = VencimentoAlertHelper(this)
        
        val expDate = info.exp_date
        var formatted = ""
        if (expDate != null && expDate > 0) {
            // Values below 10,000,000,000 are taken as seconds and multiplied by 1000. For
            // example, 1234567890 becomes 1234567890000 ms, while millisecond values pass through
            // unchanged.
            val ms = if (expDate < 10_000_000_000L) expDate * 1000L else expDate
            try {
                val sdf = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale("pt", "BR"))
                formatted = sdf.format(java.util.Date(ms))
            } catch (_: Exception) { }
        }
        // If there is no usable date, the label still shows the prefix with an empty date. Any
        // failure while setting the text or showing the alert is swallowed.
        try {
            txtTime.text = "Vence em: $formatted"
            helper.showExpiration(info.exp_date, txtTime)
        } catch (_: Exception) { }
    }

    fun showConfirmDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirm_reload)
        dialog.setCancelable(true)
        // A transparent window background lets the layout draw its own dialog shape.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<Button>(R.id.btn_confirm_reload).setOnClickListener {
            dialog.dismiss()
            // Confirming reloads both live TV and VOD or series data.
            reloadData(reloadLiveTv = true, reloadVodSeries = true)
        }
        dialog.findViewById<Button>(R.id.btn_confirm_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Marks a VOD as the hero selection and clears any series, so selectedVod and selectedSeries
     * are never both set by this method.
     */
    fun showVodHero(stream: VodStream) {
        selectedVod = stream
        selectedSeries = null
        selectedStreamId = stream.streamId
        heroTxtPlay.text = "Assistir agora"

        // Nome
        heroTxtName.text = stream.name?.trim() ?: "Desconhecido"

        // Rating
        val rating = stream.rating
        heroTxtDuration.text = if (rating != null && !rating.isBlank()) "★ ${stream.rating}" else ""

        // Ano
        heroTxtYear.text = "VOD"

        // Género
        heroTxtGenre.text = ""

        // Sinopse — do cache ou carrega em segundo plano
        val cached = synopsisCache[stream.streamId]
        // A cached synopsis is shown at once. Otherwise a placeholder is shown, and a load starts
        // only for a positive stream id, so an id of zero or less keeps the placeholder text.
        if (!cached.isNullOrBlank()) {
            heroTxtDesc.text = cached
        } else {
            heroTxtDesc.text = "Carregando sinopse..."
            val sid = stream.streamId
            if (sid > 0) {
                val cache = synopsisCache
                if (cache[sid].isNullOrBlank()) {
                    // Cancels any earlier synopsis load before starting a new one, so only one
                    // load runs at a time.
                    synopsisJob?.cancel()
                    synopsisJob = mainScope.launch {
                        SynopsisLoader(this@MainActivity, sid).load()
                    }
                }
            }
        }

        // Backdrop do filme em heroImageMovie
        if (!stream.streamIcon.isNullOrEmpty()) {
            // RGB_565 uses two bytes per pixel, and fit() scales the image to the view's size.
            Picasso.get().load(stream.streamIcon)
                .placeholder(R.drawable.bg_windows)
                .error(R.drawable.bg_windows)
                .fit()
                .centerCrop()
                .config(Bitmap.Config.RGB_565)
                .into(heroImageMovie, null)
        } else {
            heroImageMovie.setImageResource(R.drawable.bg_windows)
        }
    }

    /**
     * Clears the VOD selection and sets the stream id to -1. It cancels any pending VOD synopsis
     * load, because series use their plot field instead.
     */
    fun showSeriesHero(series: Series) {
        selectedVod = null
        selectedSeries = series
        selectedStreamId = -1
        synopsisJob?.cancel()
        heroTxtPlay.text = "Assistir agora"

        // Nome
        val safeName = series.name.trim()
        heroTxtName.text = if (safeName.isEmpty()) "Desconhecido" else safeName

        // Rating
        val ratingVal = parseRating(series.rating, series.rating5Based)
        // The star and the number appear only for a positive rating. With Locale.US, a rating of
        // 7.5 formats as "★ 7.5", while 0.0 leaves the text empty.
        val duration = buildString {
            if (ratingVal > 0) append("★ ")
            if (ratingVal > 0) append(String.format(Locale.US, "%.1f", ratingVal))
        }

        heroTxtDuration.text = duration

        // Tipo
        heroTxtYear.text = "SÉRIE"

        // Género
        val genreStr = series.genre?.trim() ?: ""
        heroTxtGenre.text = genreStr

        // Sinopse (inline — séries não têm synopsisCache)
        val plotStr = series.plot?.trim()
        // A missing, blank or literal "null" plot falls back to a fixed "not available" message.
        heroTxtDesc.text = if (plotStr.isNullOrBlank() || plotStr.equals("null", ignoreCase = true)) "Sinopse não disponível." else plotStr

        // Backdrop da série em heroImageMovie
        val coverUrl = series.cover.orEmpty().trim()
        // An empty or literal "null" cover URL shows the default background and skips loading.
        if (coverUrl.isEmpty() || coverUrl.equals("null", ignoreCase = true)) {
            heroImageMovie.setImageResource(R.drawable.bg_windows)
        } else {
            Picasso.get()
                .load(coverUrl)
                .placeholder(R.drawable.bg_windows)
                .error(R.drawable.bg_windows)
                .fit()
                .centerCrop()
                .config(Bitmap.Config.RGB_565)
                .into(heroImageMovie, null)
        }
    }
    /**
     * Clears any Glide request on the poster and dismisses the dialog, ignoring errors. It then
     * drops all three references, so the destroyed activity's views are not held.
     */
    fun releaseDialogAndPoster() {
    try {
        posterView?.let { Glide.with(this).clear(it) }
        activeDialog?.dismiss()
    } catch (_: Exception) {}
    posterView = null; messageText = null; activeDialog = null
}

/**
 * Runs the dialog and poster release first, then cancels the rotation and synopsis jobs.
 * featuredJob has to be cancelled here by hand because it runs in its own scope, not in mainScope.
 */
override fun onDestroy() {
    releaseDialogAndPoster()
    super.onDestroy()
    featuredJob?.cancel()
    synopsisJob?.cancel()
    try {
        // Cancelling the parent Job of mainScope stops every coroutine started with
        // mainScope.launch.
        mainScope.coroutineContext[Job]?.cancel()
        } catch (_: Exception) {}
    }

    /**
     * Holds the dialog's message view; setDialogMessage writes to it and releaseDialogAndPoster
     * sets it back to null.
     */
    var messageText: TextView? = null

    /**
     * Sets the message first, then fades the overlay in after stopping any fade-out still running.
     */
    fun showLoadingOverlay(message: String) {
        if (!::initialLoadingOverlay.isInitialized) return
        showLoadingMessage(message)
        initialLoadingOverlay.animate().cancel()
        initialLoadingOverlay.visibility = View.VISIBLE
        initialLoadingOverlay.animate()
            .alpha(1f).setDuration(120)
            .setInterpolator(LinearInterpolator()).start()
    }

    /**
     * Runs on the UI thread, so background code can call it. When the text already matches, it
     * returns early, so repeated identical updates do not replay the slide-in animation.
     */
    fun showLoadingMessage(message: String) {
        if (!::statusText.isInitialized) return
        runOnUiThread {
            val t = statusText
            if (t.text.toString() == message) return@runOnUiThread
            t.text = message
            // The text starts 8 pixels higher and at 20% opacity, then slides down and fades in
            // over 160 ms.
            t.translationY = -8f
            t.alpha = 0.2f
            t.animate().translationY(0f).alpha(1f).setDuration(160)
                .setInterpolator(DecelerateInterpolator()).start()
        }
    }

    fun setDialogMessage(msg: String) { messageText?.text = msg }

    fun setStatusText(message: String) = showLoadingMessage(message)

    /**
     * When both flags are set, the second message replaces the first. The sync itself runs on the
     * IO dispatcher, tied to the activity's lifecycle.
     */
    fun reloadData(reloadLiveTv: Boolean, reloadVodSeries: Boolean) {
        if (reloadLiveTv) runOnUiThread { showLoadingMessage("Atualizando Live TV...") }
        if (reloadVodSeries) runOnUiThread { showLoadingMessage("Atualizando Filmes e Séries...") }
        lifecycleScope.launch(Dispatchers.IO) {
            syncAccount(reloadLiveTv, reloadVodSeries)
        }
    }

    /**
     * Null, blank or non-numeric input gives 0. A number of ten digits is taken as seconds, so
     * "1234567890" becomes 1234567890000, and other values are returned unchanged.
     */
    fun parseTimestamp(s: String?): Long {
        s ?: return 0L
        val clean = s.trim()
        val num = clean.toLongOrNull()
        return when {
            num == null -> 0L
            num in 1_000_000_000..9_999_999_999 -> num * 1000L
            else -> num
        }
    }

    fun populateRecyclers(
        newMovies: List<VodStream>?,
        newSeries: List<Series>?
    ) {
        // When a list is null, it is rebuilt from the full session data through the build methods.
        // Because of this, an empty list passed in is kept as empty, not rebuilt.
        movies = newMovies ?: buildMovieItems(SessionState.vodStreams)
        series = newSeries ?: buildSeriesItems(SessionState.seriesList)

        recyclerMovie.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerMovie.adapter = StreamCardAdapter(
            movies,
            MainActivityActionHandler(this, 3),
            MainActivityActionHandler(this, 4),
            0
        )

        recyclerSeriesHome.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerSeriesHome.adapter = StreamCardAdapter(
            series,
            MainActivityActionHandler(this, 5),
            MainActivityActionHandler(this, 6),
            1
        )

        recyclerMovie.onFocusChangeListener = MainFocusListener(this, 0)
        recyclerSeriesHome.onFocusChangeListener = MainFocusListener(this, 1)

        // Cancelling first keeps a single rotation loop running. If there are no movies, the hero
        // falls back to the first series; with neither, the hero is left as it is.
        if (movies.isNotEmpty()) {
            featuredJob?.cancel()
            featuredJob = CoroutineScope(Dispatchers.Main).launch {
                StreamRotationLoop(this@MainActivity).run(this)
            }
        } else if (series.isNotEmpty()) {
            showSeriesHero(series.first())
        }
    }

        // ─────────────────────────────────────────────────────────────────────────
        // Ciclo de vida
        // ─────────────────────────────────────────────────────────────────────────

        override fun onCreate(savedInstanceState: Bundle?) {
            // Hides the action bar and system bars, and keeps the screen on while this activity is
            // in front.
            super.onCreate(savedInstanceState)
            supportActionBar?.hide()

            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // Builds a black full-screen view with a centered spinner and a status line in code.
            // This view is shown until the initializer sets up the real layout.
            val root = FrameLayout(this).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(Color.BLACK)
            }

            val tip = FrameLayout(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER,
                )
            }
            val pb = ProgressBar(this).apply { isIndeterminate = true }
            tip.addView(pb, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL))

            val tv = TextView(this).apply {
                text = "Aguarde, iniciando..."
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = android.view.Gravity.CENTER
            }
            val lp2 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL).apply {
                // Moves the status text below the spinner, since both views are centered
                // horizontally in the same FrameLayout.
                topMargin = 160
            }
            tip.addView(tv, lp2)

            root.addView(tip)
            setContentView(root)

            // Initialization runs on the main thread in the lifecycle scope, so it is cancelled if
            // the activity is destroyed.
            lifecycleScope.launch {
                MainActivityInitializer(this@MainActivity).init()
            }
        }

    /**
     * recyclerChannels is bound only during initialization, so the first resume may come before it
     * exists. After that, each resume reloads favorites that may have changed elsewhere.
     */
    override fun onResume() {
 super.onResume()
        if (!::recyclerChannels.isInitialized) return
        refreshFavorites()
    }
} // end class MainActivity
