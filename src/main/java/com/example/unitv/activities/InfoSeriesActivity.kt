/*
 * Shows the detail screen for the series passed in the launching intent. It fills the views from
 * that object first and refines them as background work reports back. onCreate binds the views,
 * fills text, rating, poster and cast, reads the favorite flag, then starts either a release-info
 * loader or, when stored credentials and a base URL exist, a series-info fetch on the IO
 * dispatcher. loadSeriesInto and applyDetails both end by reloading the related-series row, whose
 * coroutine is kept in relatedJob so a newer load cancels the older one. applyDetails overwrites a
 * field only when isPlaceholder judges its current text empty.
 */
package com.example.unitv.activities

import app.listeners.CastAdapter
import app.listeners.RelatedSeriesLoader
import app.listeners.ReleaseInfoLoader
import app.listeners.SeriesActionClickListener
import app.listeners.SeriesFilterMapper
import app.listeners.SeriesInfoFetcher
import app.listeners.StreamCardAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.CastMember
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesInfo
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.ScreenData
import com.example.unitv.utils.TmdbSupport
import com.squareup.picasso.Picasso
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InfoSeriesActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view work; loadRelatedSeries reads it, so calling that
     * method before the assignment throws UninitializedPropertyAccessException.
     */
    lateinit var serie: Series

    lateinit var seriesBg: ImageView
    lateinit var imageLogo: ImageView
    lateinit var btnBack: ImageButton
    lateinit var btnPlay: RelativeLayout
    lateinit var btnFav: RelativeLayout
    lateinit var imageFav: ImageView
    lateinit var txtFav: TextView
    lateinit var txtPlay: TextView
    lateinit var txtName: TextView
    lateinit var txtYear: TextView
    lateinit var txtGenre: TextView
    lateinit var txtCast: TextView
    lateinit var txtRating: TextView
    lateinit var ratingBar: RatingBar
    lateinit var txtDuration: TextView
    lateinit var strAdded: TextView
    lateinit var txtAdded: TextView
    lateinit var txtDescription: TextView
    lateinit var progressBar: ProgressBar
    lateinit var castList: RecyclerView
    lateinit var castAdapter: CastAdapter
    lateinit var txtRelatedSeries: TextView
    lateinit var recyclerRelatedSeries: RecyclerView
    lateinit var relatedSeriesAdapter: StreamCardAdapter

    /**
     * The running related-series coroutine; it is cancelled whenever a new one replaces it and in
     * onDestroy.
     */
    var relatedJob: Job? = null
    /**
     * Seed string of the last related load, compared by non-forced calls to skip work when nothing
     * changed.
     */
    var lastRelatedSeed: String? = null

    var seriesInfo: SeriesInfo? = null

    /**
     * Cleaned poster URL from the last loadSeriesInto; while it is null or blank, applyDetails
     * loads images from the details instead.
     */
    var coverUrl: String? = null

    var isFavorite = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_series)

        // A missing extra, or one that is not a Series, closes the screen before any lateinit view
        // is bound, so nothing after this point may run.
        val serie = intent.getSerializableExtra("serie") as? Series
        if (serie == null) {
            Toast.makeText(this, "Série inválida.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.serie = serie

        seriesBg = findViewById(R.id.ivInfoSeriesBackdrop)
        imageLogo = findViewById(R.id.ivInfoSeriesPoster)
        btnBack = findViewById(R.id.btVoltarInfoSeries)
        btnPlay = findViewById(R.id.rlbtnAssistirSeriesInfo)
        btnFav = findViewById(R.id.rlbtnFavSeriesInfo)
        imageFav = findViewById(R.id.ivFavSeriesInfo)
        txtFav = findViewById(R.id.tvFavSeriesInfo)
        txtPlay = findViewById(R.id.tvAssistirSeriesInfo)
        txtName = findViewById(R.id.tvTituloInfoSeries)
        txtYear = findViewById(R.id.tvAnoInfoSeries)
        txtGenre = findViewById(R.id.tvCategoriaInfoSeries)
        txtCast = findViewById(R.id.tvElencoInfoSeries)
        txtRating = findViewById(R.id.tvIMDBInfoSeries)
        ratingBar = findViewById(R.id.rbInfoSeries)
        txtDuration = findViewById(R.id.tvLancamentoInfoSeries)
        strAdded = findViewById(R.id.tvTituloSinopseInfoSeries)
        txtAdded = findViewById(R.id.tvSinopseInfoSeries)
        txtDescription = findViewById(R.id.tvDescricaoInfoSeries)
        progressBar = findViewById(R.id.progressInfoSeries)
        castList = findViewById(R.id.rvElencoSeriesInfo)
        castAdapter = CastAdapter(1)
        castList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        castList.adapter = castAdapter

        txtRelatedSeries = findViewById(R.id.tvTituloRelatedSeriesInfo)
        recyclerRelatedSeries = findViewById(R.id.rvRelatedSeriesInfo)

        relatedSeriesAdapter = StreamCardAdapter(
            emptyList(),
            {},
            SeriesFilterMapper(this, 1),
            1
        )

        recyclerRelatedSeries.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerRelatedSeries.setHasFixedSize(true)
        recyclerRelatedSeries.adapter = relatedSeriesAdapter

        txtRelatedSeries.visibility = View.GONE
        recyclerRelatedSeries.visibility = View.GONE

        btnBack.setOnClickListener { finish() }
        btnFav.setOnClickListener(SeriesActionClickListener(this, 0))
        btnPlay.setOnClickListener(SeriesActionClickListener(this, 1))

        txtPlay.text = "Assistir temporada"
        txtFav.text = "Favoritar"

        val addedText = "".trim()
        val showAdded = addedText.isNotEmpty()
        strAdded.visibility = if (showAdded) View.VISIBLE else View.GONE
        txtAdded.visibility = if (showAdded) View.VISIBLE else View.GONE
        txtAdded.text = addedText

        // loadSeriesInto sets the rating again right after this, passing the text through
        // nullIfEmpty. For a raw "0", this line shows "0" and the next call clears the label to
        // empty.
        updateRating(serie.rating, serie.rating5Based?.toFloat())
        // Passing false makes the cast list come from parsing txtCast's text, since nothing is
        // shown yet.
        loadSeriesInto(serie, false)

        val seriesId = serie.seriesId
        // Ids are compared as strings, so the stored favorites must use the seriesId.toString()
        // form.
        isFavorite = FavoritesStore.getFavoriteIds(this).contains(seriesId.toString())
        updateFavoriteIcon()

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val user = prefs.getString("username", "") ?: ""
        val pass = prefs.getString("password", "") ?: ""
        val baseUrl = prefs.getString("baseUrl", "") ?: ""

        // A blank username, password or base URL skips the network fetch. The release-info loader
        // then gets the date from seriesInfo, else the series' own releaseDate, else an empty
        // string.
        if (user.isBlank() || pass.isBlank() || baseUrl.isBlank()) {
            val fallbackDate = seriesInfo?.info?.releaseDate ?: (serie.releaseDate ?: "")
            lifecycleScope.launch(Dispatchers.IO) { ReleaseInfoLoader(this@InfoSeriesActivity, fallbackDate).run() }
        } else {
            progressBar.visibility = View.VISIBLE
            val api = RetrofitClient.getApiForUrl(baseUrl)

            lifecycleScope.launch(
                Dispatchers.IO,
                block = { SeriesInfoFetcher(api, user, pass, seriesId, this@InfoSeriesActivity).run() }
            )
        }

        // loadSeriesInto has already forced a load with the same texts, so this non-forced call
        // returns early unless a view text changed in between.
        loadRelatedSeries(false)
    }

    override fun onDestroy() {
        // Cancels the related job explicitly; lifecycleScope also cancels its jobs when the
        // lifecycle is destroyed.
        relatedJob?.cancel()
        super.onDestroy()
    }

    fun updateFavoriteIcon() {
        // Favorites are tinted yellow at full opacity; other series get white at 75% alpha.
        imageFav.setColorFilter(if (isFavorite) Color.parseColor("#FFEB3B") else Color.WHITE)
        imageFav.alpha = if (isFavorite) 1f else 0.75f
    }

    /**
     * The name changes only when the new one is non-blank, and genre and cast keep their old text
     * when nullIfEmpty gives null. The year is always overwritten.
     */
    fun loadSeriesInto(series: Series, keepExistingCast: Boolean) {
        if (!series.name.isNullOrBlank()) {
            txtName.text = series.name
        }

        nullIfEmpty(series.plot)?.let { txtDescription.text = it }

        // Takes the first year from 1900 to 2099 found anywhere in the text, e.g. "2015-03-10"
        // gives "2015". A null date or no match clears the year.
        val year = series.releaseDate
            ?.let { Regex("(19|20)\\d{2}").find(it)?.value }
            .orEmpty()

        txtYear.text = year

        txtGenre.text = nullIfEmpty(series.genre) ?: txtGenre.text
        txtCast.text = nullIfEmpty(series.cast) ?: txtCast.text

        updateRating(nullIfEmpty(series.rating), series.rating5Based?.toFloat())

        // The covers "null" and "[]" count as absent; coverUrl then becomes null and the images
        // already shown stay in place.
        val posterUrl = series.cover
            ?.trim()
            ?.takeUnless {
                it.isBlank() ||
                        it.equals("null", true) ||
                        it.equals("[]", true)
            }

        coverUrl = posterUrl

        if (!posterUrl.isNullOrBlank()) {
            Picasso.get()
                .load(posterUrl)
                .placeholder(R.drawable.logo_unitv)
                .error(R.drawable.logo_unitv)
                .into(imageLogo, null)

            Picasso.get()
                .load(posterUrl)
                .placeholder(R.drawable.bg_info_wallpaper)
                .error(R.drawable.bg_info_wallpaper)
                .into(seriesBg, null)
        }

        // With keepExistingCast and a non-empty adapter, the current cast stays and only the
        // related row is reloaded.
        if (keepExistingCast && castAdapter.items.size != 0) {
            loadRelatedSeries(true)
            return
        }

        showCast(TmdbSupport.parseCastList(txtCast.text.toString()))

        loadRelatedSeries(true)
    }

    /**
     * The cast list and its title are hidden or shown together, depending on whether items is
     * empty.
     */
    fun showCast(items: List<CastMember>) {
        castAdapter.setItems(items)
        castList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tvTituloElencoSeriesInfo).visibility =
            if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A 5-based value wins over the text. For example, "7,8" with null parses to 7.8 and gives 3.9
     * stars while keeping the label "7,8". A null text with 4.2 gives the label "8.4", formatted
     * in the default locale. Zero stars with no text leave the label empty.
     */
    fun updateRating(ratingText: String?, rating5Based: Float?) {
        val rawRating = ratingText
            ?.replace(',', '.')
            ?.toFloatOrNull()

        // Values above 5 are taken as a 10-point scale
        val stars = rating5Based ?: when {
            rawRating == null -> 0f
            rawRating > 5f -> (rawRating / 2f).coerceIn(0f, 5f)
            else -> rawRating.coerceIn(0f, 5f)
        }

        ratingBar.rating = stars

        val text = ratingText?.takeUnless { it.isBlank() }
            ?: if (stars > 0f) String.format(Locale.getDefault(), "%.1f", stars * 2f) else ""

        txtRating.text = text
    }

    /**
     * The seed joins id, name, genre, cast and the first 160 plot characters with "|". force
     * bypasses the equality check, but it still stores the seed and cancels the previous job.
     */
    fun loadRelatedSeries(force: Boolean) {
        val current = serie
        val currentId = current.seriesId.toString()
        val currentName = current.name.orEmpty()
        val currentCategory = txtGenre.text?.toString() ?: ""
        val currentCast = txtCast.text?.toString() ?: ""
        val currentPlot = txtDescription.text?.toString() ?: ""

        val seed = listOf(
            currentId,
            currentName,
            currentCategory,
            currentCast,
            currentPlot.take(160)
        ).joinToString("|")

        if (!force && lastRelatedSeed == seed) return

        lastRelatedSeed = seed
        relatedJob?.cancel()

        // The new job runs RelatedSeriesLoader(this) as its coroutine body.
        relatedJob = lifecycleScope.launch(block = RelatedSeriesLoader(this))
    }

    fun applyDetails(details: ScreenData?) {
        // Without details, only an empty cast is filled by parsing txtCast, and the related row is
        // still reloaded.
        if (details == null) {
            if (castAdapter.items.size == 0) {
                showCast(TmdbSupport.parseCastList(txtCast.text.toString()))
            }
            loadRelatedSeries(true)
            return
        }

        // A missing plot keeps the current text. For year, genre and duration, a null detail value
        // clears the placeholder to an empty string.
        if (isPlaceholder(txtDescription.text.toString())) {
            details.plot?.let { txtDescription.text = it }
        }

        if (isPlaceholder(txtYear.text?.toString())) {
            txtYear.text = details.year ?: ""
        }

        if (isPlaceholder(txtGenre.text?.toString())) {
            txtGenre.text = details.genres ?: ""
        }

        if (isPlaceholder(txtDuration.text?.toString())) {
            txtDuration.text = details.durationText ?: ""
        }

        // The check is on the displayed label, so a label of "0" or an empty one lets the details'
        // rating replace both stars and text.
        if (isPlaceholder(txtRating.text?.toString())) {
            updateRating(details.ratingText, details.rating5Based)
        }

        // Detail images are used only when the series had no cover, and the backdrop falls back to
        // the poster URL.
        if (coverUrl.isNullOrBlank()) {
            details.posterUrl?.let {
                Picasso.get()
                    .load(it)
                    .placeholder(R.drawable.logo_unitv)
                    .error(R.drawable.logo_unitv)
                    .into(imageLogo, null)
            }

            (details.backdropUrl ?: details.posterUrl)?.let {
                Picasso.get()
                    .load(it)
                    .placeholder(R.drawable.bg_info_wallpaper)
                    .error(R.drawable.bg_info_wallpaper)
                    .into(seriesBg, null)
            }
        }

        val castMembers = details.castMembers
        // A placeholder cast text is rebuilt from the names joined with ", ". Otherwise an empty
        // adapter gets the details' cast, or the parsed text when that cast is empty.
        if (isPlaceholder(txtCast.text?.toString()) && castMembers.isNotEmpty()) {
            txtCast.text = castMembers.joinToString(", ") { it.name }
            showCast(castMembers)
        } else if (castAdapter.items.size == 0) {
            showCast(castMembers.ifEmpty { TmdbSupport.parseCastList(txtCast.text.toString()) })
        }

        loadRelatedSeries(true)
    }

    /**
     * Returns the larger of the parsed text and the TMDB value, counting null or unparseable input
     * as 0.0; e.g. "6,5" and 7.1 give 7.1.
     */
    fun parseRating(ratingText: String?, tmdbRating10: Double?): Double {
        val parsedRaw = ratingText
            ?.replace(',', '.')
            ?.toDoubleOrNull()
            ?: 0.0

        return maxOf(parsedRaw, tmdbRating10 ?: 0.0)
    }

    fun parseReleaseTimestamp(value: String?): Long {
        // Non-numeric or null input gives 0. The ten-digit input 1234567890 gives 1234567890000,
        // while values with other digit counts pass through unchanged.
        val parsed = value?.trim()?.toLongOrNull() ?: return 0L

        // Ten-digit values are seconds; convert them to milliseconds
        return if (parsed in 1_000_000_000L..9_999_999_999L) {
            parsed * 1000L
        } else {
            parsed
        }
    }

    companion object {
        /**
         * Compared against words already lowercased and at least three characters long, so entries
         * must be lowercase and shorter ones would never match.
         */
        @JvmField val STOP_WORDS: Set<String> = setOf(
            "com",
            "para",
            "uma",
            "uns",
            "umas",
            "dos",
            "das",
            "por",
            "sem",
            "serie",
            "series",
            "filme",
            "filmes",
            "que",
            "ela",
            "ele",
            "nos",
            "nas",
            "the",
            "and"
        )

        /**
         * True for non-null, non-blank text other than "null" in any case; unlike isPlaceholder,
         * "0" and "[]" pass.
         */
        fun showText(value: String?): Boolean {
            return value != null && value.isNotBlank() && !value.equals("null", true)
        }

        /**
         * Besides empty-like values, "0" and texts containing "não disponível" or starting with
         * "erro" (any case) count as placeholders that details may replace.
         */
        fun isPlaceholder(value: String?): Boolean {
            val v = value?.trim().orEmpty()
            return v.isBlank() ||
                    v.equals("null", true) ||
                    v.equals("[]", true) ||
                    v.equals("0", true) ||
                    v.contains("não disponível", true) ||
                    v.startsWith("erro", true)
        }

        /**
         * Returns the trimmed text, e.g. "  Drama " gives "Drama". Exactly "0", or "null" and "[]"
         * in any case, give null.
         */
        fun nullIfEmpty(value: String?): String? {
            val v = value?.trim().orEmpty()
            return when {
                v.isBlank() -> null
                v.equals("null", true) -> null
                v.equals("[]", true) -> null
                v == "0" -> null
                else -> v
            }
        }

        // Lowercased words of at least three characters, without stop words
        fun extractKeywords(text: String): Set<String> {
            // Each run of characters that are neither letters nor digits becomes one space. For
            // example, "The Boys: Série" splits into the, boys, série, and the stop word leaves
            // {"boys", "série"}. Empty tokens from leading separators fail the length filter.
            val normalized = text.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ")
            return Regex("\\s+").split(normalized)
                .filter { it.length >= 3 && !STOP_WORDS.contains(it) }
                .toSet()
        }
    }
}
