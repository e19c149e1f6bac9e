/*
 * Shows the detail screen for one video-on-demand title. onCreate fills the views first from
 * intent extras and from the locally cached stream list, matched by id or by normalized title. It
 * then launches background work on a main-thread coroutine scope that onDestroy cancels. Later
 * results come in through two merge methods: applyVodInfo overwrites every field, with fallback to
 * the local stream, while applyParsedDetails fills only fields that still hold placeholder text.
 * Poster and backdrop loading, the cast list and the related-movies block all read the shared URL
 * fields and the texts shown in the views.
 */
package com.example.unitv.activities

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.CastMember
import com.example.unitv.models.VodInfoResponse
import com.example.unitv.models.VodStream
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.ScreenData
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import com.example.unitv.utils.TmdbSupport
import app.listeners.CastAdapter
import app.listeners.FilmeDetalhesClickListener
import app.listeners.LoadCastFallbackLambda
import app.listeners.LoadRelatedMoviesLambda
import app.listeners.StreamCardAdapter
import app.listeners.VodDetailsLoader
import app.listeners.StreamClickHandler
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.EmptyCoroutineContext

class FilmeDetalhesActivity : AppCompatActivity() {
    lateinit var movieBg: ImageView
    lateinit var poster: ImageView
    private lateinit var txtName: TextView
    private lateinit var txtYear: TextView
    lateinit var txtGenre: TextView
    lateinit var txtCast: TextView
    private lateinit var txtRating: TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var txtDuration: TextView
    private lateinit var txtAdded: TextView
    private lateinit var strAdded: TextView
    lateinit var txtDescription: TextView
    private lateinit var btnPlay: RelativeLayout
    private lateinit var txtPlay: TextView
    private lateinit var btnFav: RelativeLayout
    private lateinit var txtFav: TextView
    private lateinit var imageFav: ImageView
    private lateinit var btnBack: ImageButton
    lateinit var progressBar: ProgressBar
    private lateinit var castList: RecyclerView
    lateinit var txtRelatedMovies: TextView
    lateinit var recyclerRelatedMovies: RecyclerView

    /**
     * Title used for display, for matching in the cached list and, through fetchStreamDetails, for
     * the fallback lookup; it can be replaced by the cached stream's name when the intent carries
     * none.
     */
    var movieName: String = ""
    /**
     * -1 means no id was passed; favorites and the remote lookup run only when this is greater
     * than zero.
     */
    var movieId: Int = -1
    var extVod: String? = null
    private var selectedStream: VodStream? = null
    lateinit var credentialsManager: SharedPreferences

    /**
     * Main dispatcher, so launched blocks may touch views; the single Job lets onDestroy cancel
     * every launch at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    lateinit var castAdapter: CastAdapter
    lateinit var relatedMoviesAdapter: StreamCardAdapter
    /**
     * Only the latest related-movies load is kept; loadRelatedMovies cancels the previous one
     * before starting another.
     */
    private var loadJob: Job? = null
    /**
     * Key of the last related-movies load; null at first, so the first call always runs.
     */
    private var lastRenderKey: String? = null
    /**
     * The image URLs are stored so onRestart can reload them after onStop cleared the views.
     */
    private var posterUrl: String? = null
    private var backdropUrl: String? = null
    var isFavorite: Boolean = false

    // ---------------------------------------------------------------------
    // Ciclo de vida
    // ---------------------------------------------------------------------

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        supportActionBar?.hide()
        setContentView(R.layout.filme_detalhes)

        credentialsManager = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        movieBg = findViewById(R.id.filme_bg)
        poster = findViewById(R.id.filme_poster)
        btnBack = findViewById(R.id.btn_voltar_filme)
        btnPlay = findViewById(R.id.btn_play)
        btnFav = findViewById(R.id.btn_favorito)
        imageFav = findViewById(R.id.image_favorito)
        txtFav = findViewById(R.id.text_favorito_titulo)
        txtPlay = findViewById(R.id.text_play_titulo)
        txtName = findViewById(R.id.text_nome_filme)
        txtYear = findViewById(R.id.text_ano)
        txtGenre = findViewById(R.id.text_genero)
        txtCast = findViewById(R.id.text_elenco)
        txtRating = findViewById(R.id.text_nota)
        ratingBar = findViewById(R.id.rating_bar)
        txtDuration = findViewById(R.id.text_duracao)
        strAdded = findViewById(R.id.str_adicionado)
        txtAdded = findViewById(R.id.text_adicionado)
        txtDescription = findViewById(R.id.text_descricao)
        progressBar = findViewById(R.id.progressbar4)
        castList = findViewById(R.id.movie_cast_list)
        txtRelatedMovies = findViewById(R.id.text_mais_filmes_do_ator)
        recyclerRelatedMovies = findViewById(R.id.recycler_mais_filmes_do_ator)

        // The list scrolls horizontally and stays hidden until setCastList gets a non-empty list.
        castAdapter = CastAdapter(1)
        castList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        castList.adapter = castAdapter

        // Bloco "Mais filmes com <artista>" começa oculto até a busca retornar resultados.
        relatedMoviesAdapter = StreamCardAdapter(emptyList(), {}, StreamClickHandler(this, 0), 0)
        recyclerRelatedMovies.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerRelatedMovies.setHasFixedSize(true)
        recyclerRelatedMovies.adapter = relatedMoviesAdapter
        txtRelatedMovies.visibility = View.GONE
        recyclerRelatedMovies.visibility = View.GONE

        // Missing extras fall back to an empty name and the -1 id.
        movieName = intent.getStringExtra("extra_vod_name") ?: ""
        movieId = intent.getIntExtra("extra_vod_id", -1)
        extVod = intent.getStringExtra("extra_vod_ext")

        btnBack.setOnClickListener(FilmeDetalhesClickListener(this, 0))
        btnPlay.setOnClickListener(FilmeDetalhesClickListener(this, 1))
        btnFav.setOnClickListener(FilmeDetalhesClickListener(this, 2))

        txtPlay.text = "Assista agora"
        txtFav.text = "Favoritar"
        txtName.text = movieName
        txtDescription.text = "Carregando sinopse…"
        updateAddedLabel()
        // Starts with an empty bar and empty rating text; empty text counts as a placeholder, so
        // applyParsedDetails may fill the rating later.
        setRating(null, null)

        val streams = loadVodStreams()
        // An exact id match wins; the title match is tried only if no stream has this id, and it
        // compares normalizeTitle forms, so year, punctuation and case differences are ignored.
        selectedStream = streams.firstOrNull { it.streamId == movieId }
            ?: streams.firstOrNull { normalizeTitle(it.name) == normalizeTitle(movieName) }

        selectedStream?.let { stream ->
            if (movieName.isBlank()) {
                movieName = stream.name
                txtName.text = movieName
            }
            // Each field is filled only while it still shows a placeholder; the description is one
            // at this point because it was just set to the loading text.
            if (txtDescription.text?.toString().isPlaceholderText()) {
                val sinopse = nullIfInvalid(stream.plot ?: stream.description)
                if (sinopse != null) txtDescription.text = sinopse
            }
            if (txtYear.text?.toString().isPlaceholderText()) {
                txtYear.text = extractYear(firstNonBlank(stream.releaseDate, stream.year))
            }
            if (txtGenre.text?.toString().isPlaceholderText()) {
                txtGenre.text = firstNonBlank(stream.genre)
            }
            if (txtDuration.text?.toString().isPlaceholderText()) {
                txtDuration.text = firstNonBlank(stream.duration)
            }
            if (txtCast.text?.toString().isPlaceholderText()) {
                txtCast.text = firstNonBlank(stream.cast)
            }
            setRating(firstNonBlank(stream.rating), stream.rating5Based?.toFloat())
            // Cover art is preferred over the stream icon, and the backdrop falls back to the
            // poster, so a stream with only an icon still shows an image in both views.
            if (posterUrl.isNullOrBlank()) {
                posterUrl = nullIfEmptyValue(stream.coverBig) ?: nullIfEmptyValue(stream.streamIcon)
            }
            if (backdropUrl.isNullOrBlank()) {
                backdropUrl = nullIfEmptyValue(stream.backdropPath) ?: posterUrl
            }
            loadPoster(posterUrl)
            loadBackdrop(backdropUrl ?: posterUrl)
            // Cast entries are parsed from the cast text only when the list is still empty.
            if (castAdapter.items.isEmpty()) {
                setCastList(TmdbSupport.parseCastList(txtCast.text.toString()))
            }
        }

        if (movieId > 0) {
            // Favorite ids are stored as strings, so the int id is converted before the lookup.
            isFavorite = FavoritesStore.getFavoriteIds(this)
                .contains(movieId.toString())
            setFavoriteState(isFavorite)
        }

        // Sem credenciais válidas, exibe só os dados locais e busca o restante em segundo plano.
        val prefs = credentialsManager
        val baseUrl = prefs.getString("baseUrl", null)?.let {
            if (it.endsWith("/")) it else "$it/"
        }
        val username = prefs.getString("username", null)
        val password = prefs.getString("password", null)
        val hasCredentials = !baseUrl.isNullOrBlank() && !username.isNullOrBlank() && !password.isNullOrBlank()
        val shouldLoadVodInfo = hasCredentials && movieId > 0

        if (shouldLoadVodInfo) {
            val normalizedBaseUrl = credentialsManager.getString("baseUrl", null)?.let {
                if (it.endsWith("/")) it else "$it/"
            }.orEmpty()
            val normalizedUsername = credentialsManager.getString("username", null).orEmpty()
            val normalizedPassword = credentialsManager.getString("password", null).orEmpty()
            if (normalizedBaseUrl.isBlank() || normalizedUsername.isBlank() || normalizedPassword.isBlank()) {
                if (txtDescription.text?.toString().isPlaceholderText()) {
                    txtDescription.text = "Detalhes indisponíveis."
                }
                progressBar.visibility = View.GONE
                fetchStreamDetails()
            } else {
                // The spinner is shown only on the path that launches the remote loader; both
                // other branches hide it at once.
                progressBar.visibility = View.VISIBLE
                scope.launch(
                    context = EmptyCoroutineContext,
                    block = { VodDetailsLoader(this@FilmeDetalhesActivity, normalizedBaseUrl, normalizedUsername, normalizedPassword)() },
                )
            }
        } else {
            // Without credentials or a valid id, no remote info is requested; the placeholder text
            // is replaced and the fallback lookup starts instead.
            if (txtDescription.text?.toString().isPlaceholderText()) {
                txtDescription.text = "Detalhes indisponíveis."
            }
            progressBar.visibility = View.GONE
            fetchStreamDetails()
        }

        // Runs after all local filling, so the first key already includes the genre, cast and
        // description from the cache.
        loadRelatedMovies(force = false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope's Job, which stops the loaders still running once the activity is
        // gone.
        scope.coroutineContext[Job]?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // A low-memory device let the images go at stop; they are loaded again.
        loadPoster(posterUrl)
        loadBackdrop(backdropUrl ?: posterUrl)
    }

    override fun onStop() {
        super.onStop()
        // Libera bitmaps do poster e backdrop em aparelhos com pouca memória
        val isAmazon = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true
        val isAft = Build.MODEL?.startsWith("AFT", ignoreCase = true) == true
        val am = this@FilmeDetalhesActivity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val isLowRamDevice = am?.isLowRamDevice == true || isAmazon || isAft
        if (isLowRamDevice) {
            // Each step has its own try, so a failure in one does not skip the rest; pending
            // Picasso loads are cancelled before the views are cleared so a late result cannot
            // fill them again.
            try { Picasso.get().cancelRequest(movieBg) } catch (_: Exception) {}
            try { Picasso.get().cancelRequest(poster) } catch (_: Exception) {}
            try { movieBg.setImageDrawable(null) } catch (_: Exception) {}
            try { poster.setImageDrawable(null) } catch (_: Exception) {}
        }
    }

    // ---------------------------------------------------------------------
    // Helpers básicos
    // ---------------------------------------------------------------------

    fun setCastList(names: List<CastMember>) {
        // The whole list is replaced, so the adapter is told to rebind everything.
        castAdapter.items = names
        castAdapter.notifyDataSetChanged()
        // The list and its label are hidden together when there are no names, so no empty header
        // is left.
        castList.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.cast_label).visibility =
            if (names.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateAddedLabel() {
        val added = ""
        val hasValue = added.isNotEmpty()
        strAdded.visibility = if (hasValue) View.VISIBLE else View.GONE
        txtAdded.visibility = if (hasValue) View.VISIBLE else View.GONE
        txtAdded.text = added
    }

    /**
     * Only changes the icon, a yellow tint at full opacity or white at 75 percent; the isFavorite
     * field is not written here, so callers keep it in step.
     */
    fun setFavoriteState(isFavorite: Boolean) {
        imageFav.setColorFilter(if (isFavorite) Color.parseColor("#FFEB3B") else Color.WHITE)
        imageFav.alpha = if (isFavorite) 1f else 0.75f
    }

    private fun setRating(ratingText: String?, rating5Based: Float?) {
        // An explicit 0–5 value wins; otherwise the text is parsed with a comma read as a dot, and
        // values above 5 are halved. Example: "7,8" becomes 7.8, which is halved to 3.9 stars.
        val ratingStart = rating5Based ?: ratingText?.replace(',', '.')?.toFloatOrNull()?.let {
            if (it > 5f) (it / 2f).coerceIn(0f, 5f) else it.coerceIn(0f, 5f)
        } ?: 0f
        ratingBar.rating = ratingStart
        // Non-blank source text is shown as given; without it, a non-zero bar value is doubled
        // back to the 10-point form, so 4.2 displays as "8.4" in the device locale. A zero bar
        // leaves the text empty.
        txtRating.text = ratingText?.takeIf { it.isNotBlank() } ?: if (ratingStart > 0f) {
            "%.1f".format(Locale.getDefault(), ratingStart * 2f)
        } else {
            ""
        }
    }

    fun fetchStreamDetails() {
        // The year shown in the view wins over the cached stream's release date or year, and an
        // empty string is passed when none is known.
        val streamYear = txtYear.text.toString().takeIf { it.isNotBlank() }
            ?: selectedStream?.releaseDate ?: selectedStream?.year ?: ""
        val streamTitle = firstNonBlank(movieName, selectedStream?.name)
        scope.launch(
            context = EmptyCoroutineContext,
            block = { LoadCastFallbackLambda(
                activity = this@FilmeDetalhesActivity,
                title = streamTitle,
                year = streamYear,
            )() }
        )
    }

    // ---------------------------------------------------------------------
    // Imagens
    // ---------------------------------------------------------------------

    private fun defaultPoster() = R.drawable.sem_imagem

    private fun loadPoster(url: String?) {
        if (url.isNullOrBlank()) return
        // Low-memory devices get smaller targets with minimums. On a 1920×1080 screen, the normal
        // size is 614×518 (32% and 48%), and the low-memory size is 537×453 (28% and 42%, not less
        // than 220×320).
        val isLowRamDevice = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true ||
            Build.MODEL?.startsWith("AFT", ignoreCase = true) == true ||
            (this@FilmeDetalhesActivity.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager)?.isLowRamDevice == true
        val screenWidth = resources.displayMetrics.widthPixels.coerceAtLeast(1)
        val screenHeight = resources.displayMetrics.heightPixels.coerceAtLeast(1)
        val width = if (isLowRamDevice) (screenWidth * 0.28).toInt().coerceAtLeast(220) else (screenWidth * 0.32).toInt()
        val height = if (isLowRamDevice) (screenHeight * 0.42).toInt().coerceAtLeast(320) else (screenHeight * 0.48).toInt()
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory; centerCrop
        // fills the target size and cuts off the overflow.
        Picasso.get()
            .load(url)
            .placeholder(defaultPoster())
            .error(defaultPoster())
            .resize(width, height)
            .centerCrop()
            .config(Bitmap.Config.RGB_565)
            .into(poster)
    }

    private fun loadBackdrop(url: String?) {
        if (url.isNullOrBlank()) return
        val isLowRamDevice = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true ||
            Build.MODEL?.startsWith("AFT", ignoreCase = true) == true ||
            (this@FilmeDetalhesActivity.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager)?.isLowRamDevice == true
        // On low-memory devices the full-screen backdrop is never loaded, and the background keeps
        // whatever the layout shows.
        if (isLowRamDevice) {
            return
        }
        // The backdrop is decoded at screen size, at least 1×1, so a zero display metric cannot
        // reach resize.
        val width = resources.displayMetrics.widthPixels.coerceAtLeast(1)
        val height = resources.displayMetrics.heightPixels.coerceAtLeast(1)
        Picasso.get()
            .load(url)
            .placeholder(defaultPoster())
            .error(defaultPoster())
            .resize(width, height)
            .centerCrop()
            .config(Bitmap.Config.RGB_565)
            .into(movieBg)
    }

    // ---------------------------------------------------------------------
    // "Mais filmes com este elenco"
    // ---------------------------------------------------------------------

    /**
     * Monta uma chave com id, nome, gênero, elenco e início da sinopse
     * deste filme. Se nada mudou desde a última chamada e não é forçado,
     * o reload é ignorado.
     */
    fun loadRelatedMovies(force: Boolean) {
        // The description is cut to 160 characters so long texts that differ only near the end
        // produce the same key.
        val key = listOf(
            movieId.toString(),
            movieName,
            txtGenre.text?.toString().orEmpty(),
            txtCast.text?.toString().orEmpty(),
            txtDescription.text?.toString().orEmpty().take(160),
        ).joinToString("|")
        // A forced call skips the equality check but still stores the new key, so the next
        // unforced call with the same data is skipped.
        if (!force && lastRenderKey == key) return
        lastRenderKey = key
        loadJob?.cancel()
        loadJob = scope.launch(
            context = EmptyCoroutineContext,
            block = { LoadRelatedMoviesLambda(this@FilmeDetalhesActivity)() },
        )
    }

    /**
     * Tokeniza uma string em palavras minúsculas com ≥3 caracteres.
     * Stopwords em PT/EN são ignoradas.
     */
    fun tokenizeKeywords(value: String): Set<String> {
        // Every run of characters that is not a letter or digit becomes a space before splitting.
        // Example: "Ação e Aventura, The Rock" gives {"ação", "aventura", "rock"}; "e" is too
        // short and "the" is a stop word.
        return value
            .lowercase()
            .let { Pattern.compile("[^\\p{L}\\p{N}]+").matcher(it).replaceAll(" ") }
            .split(Regex("\\s+"))
            .filter { it.length >= 3 && it !in STOP_WORDS }
            .toSet()
    }

    companion object {
        /**
         * Every entry is at least three letters long, because shorter words are already dropped by
         * the length filter.
         */
        @JvmField val STOP_WORDS = setOf(
            "com", "para", "uma", "uns", "umas", "dos", "das", "por", "sem",
            "filme", "filmes", "serie", "series", "que", "ela", "ele", "nos",
            "nas", "the", "and",
        )
    }

    fun extractYear(value: String?): String {
        if (value.isNullOrBlank()) return ""
        // Only four-digit years starting with 19 or 20 match; the first match is returned.
        // "2019-05-03" gives "2019", while "1899" gives "".
        val matcher = Pattern.compile("(19|20)\\d{2}").matcher(value)
        return if (matcher.find(0)) matcher.group() ?: "" else ""
    }

    fun firstNonBlank(vararg values: String?): String {
        // Values that nullIfInvalid rejects are skipped: blank, "null", "[]" and "0".
        // firstNonBlank("  ", "0", " Drama ") returns "Drama", and it returns "" when nothing
        // qualifies.
        return values.firstOrNull { value ->
            nullIfInvalid(value) != null
        }?.trim().orEmpty()
    }

    fun String?.isValidText(): Boolean {
        // Unlike nullIfInvalid, "[]" and "0" count as valid here.
        return this != null && isNotBlank() && !equals("null", ignoreCase = true)
    }

    // Indica se o texto do campo está vazio ou ainda é um placeholder.
    fun String?.isPlaceholderText(): Boolean {
        val value = this?.trim().orEmpty()
        // The texts this class writes ("Carregando sinopse…", "Detalhes indisponíveis." and
        // "Sinopse não disponível.", which contains "não disponível" when case is ignored) all
        // match, so later results may still replace them.
        return value.isBlank() ||
            value.equals("null", ignoreCase = true) ||
            value.equals("[]", ignoreCase = true) ||
            value == "0" ||
            value.contains("Carregando", ignoreCase = true) ||
            value.contains("Não disponível", ignoreCase = true) ||
            value.contains("Detalhes indisponíveis", ignoreCase = true) ||
            value.startsWith("Erro", ignoreCase = true)
    }

    fun nullIfEmptyValue(value: String?): String? {
        val v = value?.trim().orEmpty()
        // Unlike nullIfInvalid, "0" is kept; it is used for image URLs.
        return if (v.isBlank() || v.equals("null", ignoreCase = true) || v.equals("[]", ignoreCase = true)) null else v
    }

    fun nullIfInvalid(value: String?): String? {
        val v = value?.trim().orEmpty()
        return if (v.isBlank() || v.equals("null", ignoreCase = true) || v.equals("[]", ignoreCase = true) || v == "0") null else v
    }

    fun normalizeTitle(value: String?): String {
        // Years are removed before punctuation so titles with and without a year compare equal.
        // "The Matrix (1999) #HD" becomes "the matrix hd".
        return (value ?: "").lowercase()
            .replace(Regex("(19|20)\\d{2}"), " ")
            .replace(Regex("[#_\\-]+"), " ")
            .replace(Regex("[^\\p{L}\\p{N} ]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    fun applyVodInfo(response: VodInfoResponse?) {
        val stream = selectedStream
        // Remote fields take priority, then the remote movie data, then the cached stream; unlike
        // applyParsedDetails, every field is overwritten even if it already had text.
        val sinopse = nullIfInvalid(response?.info?.plot)
            ?: nullIfInvalid(stream?.plot ?: stream?.description)
        txtDescription.text = sinopse ?: "Sinopse não disponível."
        txtYear.text = extractYear(
            firstNonBlank(response?.info?.releaseDate, response?.movieData?.releaseDate, stream?.releaseDate, stream?.year)
        )
        txtGenre.text = firstNonBlank(response?.info?.genre, response?.movieData?.genre, stream?.genre)
        txtDuration.text = firstNonBlank(response?.info?.duration, response?.movieData?.duration, stream?.duration)
        txtCast.text = firstNonBlank(response?.info?.cast, response?.movieData?.cast, stream?.cast)
        updateAddedLabel()
        setRating(
            firstNonBlank(response?.info?.imdbRating, response?.info?.rating, response?.movieData?.rating, stream?.rating),
            stream?.rating5Based?.toFloat(),
        )
        // Stored URLs are replaced here, so onRestart reloads the remote images from now on.
        posterUrl = nullIfEmptyValue(response?.info?.movieImage)
            ?: nullIfEmptyValue(stream?.coverBig)
            ?: nullIfEmptyValue(stream?.streamIcon)
        // backdrop_path pode vir como texto ou como lista de URLs
        val backdrop = response?.info?.backdropPath
        // A JSON null, or a missing field, gives no text; an array gives its first element's
        // string.
        val backdropText = when {
            backdrop == null || backdrop.isJsonNull -> null
            backdrop.isJsonArray -> backdrop.asJsonArray.firstOrNull()?.asString
            else -> backdrop.asString
        }
        backdropUrl = nullIfEmptyValue(backdropText) ?: nullIfEmptyValue(stream?.backdropPath) ?: posterUrl
        loadPoster(posterUrl)
        loadBackdrop(backdropUrl ?: posterUrl)
        // The cast list is always rebuilt from the cast text that was just set, replacing any
        // earlier list.
        setCastList(TmdbSupport.parseCastList(txtCast.text.toString()))
        // Not forced: the related-movies load runs again only if the fields that form the key
        // changed.
        loadRelatedMovies(force = false)
    }

    fun applyParsedDetails(parsed: ScreenData?) {
        // With no parsed data, the cast list is still built from the current cast text, but only
        // if the list is empty.
        if (parsed == null) {
            // Mesmo sem parsed, garante que o cast local apareça.
            if (castAdapter.items.isEmpty()) {
                setCastList(TmdbSupport.parseCastList(txtCast.text.toString()))
            }
            return
        }

        if (txtDescription.text?.toString().isPlaceholderText() &&
            parsed.plot != null) {
            txtDescription.text = parsed.plot
        }
        if (txtYear.text?.toString().isPlaceholderText()) {
            txtYear.text = parsed.year ?: ""
        }
        if (txtGenre.text?.toString().isPlaceholderText()) {
            txtGenre.text = parsed.genres ?: ""
        }
        if (txtDuration.text?.toString().isPlaceholderText()) {
            txtDuration.text = parsed.durationText ?: ""
        }
        if (txtRating.text?.toString().isPlaceholderText()) {
            setRating(parsed.ratingText, parsed.rating5)
        }

        // The parsed poster is loaded only when no poster URL is stored; posterUrl itself is not
        // updated here.
        if (posterUrl.isNullOrBlank() && parsed.posterUrl != null) {
            loadPoster(parsed.posterUrl)
        }
        // A parsed backdrop, or else the parsed poster, is used only when neither stored URL
        // exists.
        if ((backdropUrl ?: posterUrl).isNullOrBlank()) {
            (parsed.backdropUrl ?: parsed.posterUrl)?.let { loadBackdrop(it) }
        }

        val castText = parsed.castMembers
        val shouldUpdateCastText = txtCast.text?.toString().isPlaceholderText()
        // Parsed names replace the cast text only while it is a placeholder. Otherwise the list is
        // filled only if it is empty, from the parsed names or else from parsing the current text.
        if (shouldUpdateCastText && castText.isNotEmpty()) {
            txtCast.text = castText.joinToString(", ") { it.name }
            setCastList(castText)
        } else if (castAdapter.items.isEmpty()) {
            setCastList(if (castText.isNotEmpty()) castText else TmdbSupport.parseCastList(txtCast.text.toString()))
        }

        // Forced, because fields may have changed without changing the key, for example when only
        // images or the rating were filled.
        loadRelatedMovies(force = true)
    }

    fun parseTimestampMillis(value: String?): Long {
        val v = value?.trim().orEmpty()
        val epoch = v.toLongOrNull() ?: return 0L
        // Ten-digit values are read as seconds and scaled to milliseconds, so "1234567890" gives
        // 1234567890000. Other numbers are returned as they are, and non-numeric input gives 0.
        return if (epoch in 1_000_000_000L..9_999_999_999L) epoch * 1000L else epoch
    }

    fun parseRatingValue(value: String?, rating5Based: Double?): Double {
        // Comma decimals are accepted; text that is missing or not a number counts as 0, and the
        // larger of the two values is returned.
        val rating10 = value
            ?.replace(',', '.')
            ?.toDoubleOrNull()
            ?: 0.0
        return maxOf(rating10, rating5Based ?: 0.0)
    }

    fun loadVodStreams(): List<VodStream> {
        // The in-memory list is checked first; the disk cache is read only when it is empty, and
        // it is copied into memory only when it holds streams. If both are empty, the result is an
        // empty list.
        if (SessionState.vodStreams.isNotEmpty()) return SessionState.vodStreams
        val cachedStreams = SessionStore.readVodStreams(this)
            ?: emptyList()
        if (cachedStreams.isNotEmpty()) {
            SessionState.vodStreams = cachedStreams
        }
        return cachedStreams
    }
}
