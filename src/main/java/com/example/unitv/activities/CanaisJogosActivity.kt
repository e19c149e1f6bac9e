/*
 * Shows a local HTML games page in a WebView next to a channel list, and turns a game described as
 * JSON into a dialog of matching live channels that can be played. Two filter icons push a filter
 * into the page through injected JavaScript, and their scale and alpha reflect both the current
 * filter and remote focus. Channel search runs only over the streams taken from SessionStore's
 * cache in onCreate. Matching streams are grouped into LogicalChannels, and playing one builds
 * stream URLs from saved login preferences and opens a player activity.
 */
package com.example.unitv.activities

import app.adapters.ContentAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.SessionStore
import app.common.PlayerHolder
import base.ActivityBase
import org.json.JSONArray
import org.json.JSONObject
import app.listeners.GameWebBridge
import app.listeners.HomeContentAdapter
import app.listeners.WebPageClient
import java.util.Locale

class CanaisJogosActivity : ActivityBase() {

    lateinit var webViewJogos: WebView
    private lateinit var rvCanais: RecyclerView
    private lateinit var canalAdapter: ContentAdapter
    private lateinit var imgFiltroTodos: ImageView
    private lateinit var imgFiltroResultados: ImageView
    @JvmField
    val logTag = "UNITV_DEBUG"

    /**
     * Only the focus listeners assign this; the click listeners send a filter to the page without
     * changing it, and updateFilterHighlights reads it.
     */
    @JvmField
    var currentFilter = "all" // 'all', 'results'

    /**
     * Raw streams that searchChannels filters and groups on each call; nothing here adds to it
     * after onCreate.
     */
    private val streams = mutableListOf<LiveStream>()

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "CanaisJogosActivity: onCreate iniciada")
        setContentView(R.layout.activity_canais_jogos)

        webViewJogos = findViewById(R.id.web_view_jogos)
        rvCanais = findViewById(R.id.canal_recycler)
        imgFiltroTodos = findViewById(R.id.filter_all_icon)
        imgFiltroResultados = findViewById(R.id.filter_results_icon)

        imgFiltroTodos.setOnClickListener { applyGameFilter("all") }
        imgFiltroResultados.setOnClickListener { applyGameFilter("results") }

        // Focus also sets the filter, so moving the remote's focus changes the highlight and the
        // page's games without a click; losing focus keeps the last filter.
        imgFiltroTodos.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) { currentFilter = "all"; applyGameFilter(currentFilter) }
            applyFocusScale(imgFiltroTodos, hasFocus)
            updateFilterHighlights()
        }
        imgFiltroResultados.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) { currentFilter = "results"; applyGameFilter(currentFilter) }
            applyFocusScale(imgFiltroResultados, hasFocus)
            updateFilterHighlights()
        }
        // Sets the first scale and alpha before any focus event, so the "all" icon starts at 1.08
        // and the results icon at 0.82 alpha.
        updateFilterHighlights()

        // With no cached streams the list stays empty, and every later search returns no channels.
        val cached = SessionStore.getCachedStreams(this)
        if (cached != null) {
            streams.clear()
            streams.addAll(cached)
            Log.d(logTag, "Cache carregado: ${streams.size} canais.")
        }

        // Taps in this list play at once; showChannelsDialog also refills this adapter with each
        // dialog's results.
        canalAdapter = ContentAdapter { channel -> playChannel(channel) }
        rvCanais.layoutManager = LinearLayoutManager(this)
        rvCanais.adapter = canalAdapter

        webViewJogos.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            
            // ✅ Permissões de acesso
            allowFileAccess = true
            allowContentAccess = true
            // Scripts in file-URL pages may not read other file URLs or cross-origin content,
            // while JavaScript and DOM storage stay on for the page itself.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            
            // Conteúdo misto no modo de compatibilidade
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            cacheMode = WebSettings.LOAD_DEFAULT // Usar cache padrão
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Transparent so the activity layout behind the page shows through it.
        webViewJogos.setBackgroundColor(Color.TRANSPARENT)
        // Focusable so a remote's D-pad can move into the page as well as onto the icons and list.
        webViewJogos.isFocusable = true
        webViewJogos.isFocusableInTouchMode = true
        webViewJogos.isClickable = true

        webViewJogos.webChromeClient = WebChromeClient()
        webViewJogos.webViewClient = WebPageClient(this)
        // Exposes a GameWebBridge built with this activity to the page's scripts as
        // window.Android.
        webViewJogos.addJavascriptInterface(GameWebBridge(this), "Android")

        // Carrega a página local de jogos (jogos.html)
        webViewJogos.loadUrl("file:///android_asset/jogos.html")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super so the WebView is freed last; no method here may touch webViewJogos
        // after this.
        webViewJogos.destroy()
    }

    override fun onPause() {
        super.onPause()
        webViewJogos.onPause()
        // Halts any page load in progress while the activity is hidden; onResume resumes the
        // WebView but does not reload the page.
        webViewJogos.stopLoading()
    }

    override fun onResume() {
        super.onResume()
        webViewJogos.onResume()
    }

    fun applyGameFilter(filter: String) {
        // The guard makes the call a no-op when the page has not yet defined window.setGameFilter,
        // e.g. before jogos.html finishes loading.
        val jsCommand = "javascript:(function(){ if(window.setGameFilter){ window.setGameFilter('$filter'); } })();"
        // Posting queues the script on the WebView's thread, so a call made during a focus change
        // runs after that event finishes.
        webViewJogos.post { webViewJogos.loadUrl(jsCommand) }
    }

    fun updateFilterHighlights() {
        // Both icons are recomputed, so the one matching currentFilter keeps 1.08 or 1.16 even
        // after focus leaves it.
        applyFocusScale(imgFiltroTodos, currentFilter == "all")
        applyFocusScale(imgFiltroResultados, currentFilter == "results")
    }

    fun showSportsSchedule(raw: String) {
        // A malformed string makes JSONObject throw, and nothing in this method catches it.
        val json = JSONObject(raw)
        val competition = json.optString("competicao", "Agenda esportiva")
        val schedule = json.optString("horario", "Horário não informado")
        val teams = json.optJSONObject("times")
        // The nested "times" object wins when present; a time1 object without "nome" gives an
        // empty name, not the flat fallback.
        val time1 = teams?.optJSONObject("time1")?.optString("nome") ?: json.optString("time1", "Time 1")
        val time2 = teams?.optJSONObject("time2")?.optString("nome") ?: json.optString("time2", "Time 2")
        val placar1 = teams?.optJSONObject("time1")?.optString("placar") ?: json.optString("placar_time1", "")
        val placar2 = teams?.optJSONObject("time2")?.optString("placar") ?: json.optString("placar_time2", "")
        // Example: placar "2" and "1" give "2 x 1"; if either is blank the dialog hides the score.
        val score = if (listOf(placar1, placar2).all { !it.isNullOrBlank() }) "$placar1 x $placar2" else null

        val requestedChannels = json.optJSONArray("canais") ?: JSONArray()
        val alvos = buildList {
            for (i in 0 until requestedChannels.length()) {
                // Entries that are not objects, or whose trimmed name is empty, are skipped.
                val nome = requestedChannels.optJSONObject(i)?.optString("nome")?.trim().orEmpty()
                if (nome.isNotEmpty()) add(nome)
            }
        }
        val fallbackQuery = "$time1 $time2 $competition"

        // Keyed by lowercase display name, so a channel found by two targets appears once; later
        // finds replace earlier ones.
        val foundChannels = buildMap<String, LogicalChannel> {
            alvos.forEach { nome ->
                searchChannels(nome).forEach { channel ->
                    put(channel.displayName.lowercase(Locale.getDefault()), channel)
                }
            }
            // The team-and-competition query runs only when none of the named channels matched
            // anything.
            if (isEmpty()) {
                searchChannels(fallbackQuery).forEach { channel ->
                    put(channel.displayName.lowercase(Locale.getDefault()), channel)
                }
            }
        }.values.toList()

        // The subtitle shows the time only when at least one channel was found.
        val subtitle = if (foundChannels.isNotEmpty()) {
            "$competition • $schedule"
        } else {
            "$competition • Nenhum canal correspondente encontrado"
        }

        showChannelsDialog(
            title = "$time1 x $time2",
            subtitle = subtitle,
            scoreText = score,
            results = foundChannels
        )
    }

    fun searchChannels(query: String): List<LogicalChannel> {
        Log.d(logTag, "Iniciando filtragem para: $query")
        val mapaTraducao = mapOf(
            "premium" to "premiere",
            "premiere" to "premiere",
            "disney" to "disney",
            "espn" to "espn",
            "sportv" to "sportv",
            "sporv" to "sportv"
        )

        // Order matters: "ESPN FHD" scores 50 because FHD is checked before HD, and "X H265 HD"
        // scores 40 because HD is checked before H265.
        fun qualityScore(nome: String): Int {
            val up = nome.uppercase(Locale.getDefault())
            return when {
                up.contains("4K") -> 60
                up.contains("FHD") -> 50
                up.contains("HD") -> 40
                up.contains("SD") -> 30
                up.contains("H265") -> 20
                up.contains("H264") -> 10
                else -> 0
            }
        }

        val cleanQuery = query.lowercase(Locale.getDefault()).trim()
        // Example: "Flamengo x Premium" splits into flamengo, x, premium; "x" is dropped for being
        // one character.
        val words = cleanQuery.split(" ").map { it.trim() }.filter { it.length > 1 }

        // Stripping keeps only ASCII letters and digits, so "são" becomes "so"; then "premium"
        // maps to "premiere" and "sporv" to "sportv".
        val keywords = words
            .mapNotNull { word ->
                val naked = word.replace(Regex("[^a-zA-Z0-9]"), "")
                (mapaTraducao[naked] ?: naked).takeUnless { it.isBlank() }
            }
            .distinct()

        // A query of only one-letter or symbol words returns no channels instead of matching every
        // stream.
        if (keywords.isEmpty()) return emptyList()

        val bruto = streams.filter { stream ->
            val nameLower = stream.name.lowercase(Locale.getDefault())
            // "plus" is removed before stripping, so "SporTV Plus HD" becomes "sportvhd" and
            // matches the keyword sportv.
            val streamName = nameLower.replace("plus", "")
            val streamClean = streamName.replace(Regex("[^a-zA-Z0-9]"), "")
            keywords.any { key -> streamClean.contains(key) }
        }.filterNot {
            val name = it.name.lowercase(Locale.getDefault())
            name.contains("channel") || name.contains("junior") || name.contains("kids") || 
            name.contains("baby") || name.contains("xd") || name.contains("telecine") || 
            name.contains("hbo") || name.contains("cinema") || name.contains("rural") || 
            name.contains("brasil") || name.contains("desenhos") || name.contains("24 horas") || 
            name.contains("boi")
        }.sortedWith(compareBy<LiveStream> { stream ->
            val streamName = stream.name.lowercase(Locale.getDefault()).replace(Regex("[^a-zA-Z0-9]"), "")
            // Streams are ordered by ascending keyword hits, then quality, then name; the grouping
            // below sorts each group again.
            keywords.count { streamName.contains(it) }
        }.thenBy { qualityScore(it.name) }.thenBy { it.name })

        // Streams sharing one cleaned title become one LogicalChannel whose streams run from
        // highest to lowest quality score, and playChannel plays the first of them.
        return bruto
            .groupBy { PlayerHolder.normalizeChannelName(it.name) }
            .map { (grouped, items) ->
                LogicalChannel(grouped, items.sortedWith(compareByDescending<LiveStream> { qualityScore(it.name) }.thenBy { it.name }))
            }
            .sortedBy { it.displayName }
    }

    fun showChannelsDialog(
        title: String,
        subtitle: String,
        scoreText: String?,
        results: List<LogicalChannel>
    ) {
        // The activity's side list now shows the same channels as the dialog.
        canalAdapter.setItems(results)

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_game_channels)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 84% of screen width, truncated: a 1920 px screen gives a 1612 px dialog.
        dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.84f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(Gravity.CENTER)

        val titleView = dialog.findViewById<TextView>(R.id.dialog_game_title)
        val subtitleView = dialog.findViewById<TextView>(R.id.dialog_game_subtitle)
        val scoreView = dialog.findViewById<TextView>(R.id.dialog_game_score)
        val emptyView = dialog.findViewById<TextView>(R.id.dialog_game_empty)
        val closeButton = dialog.findViewById<View>(R.id.dialog_game_close)
        val recycler = dialog.findViewById<RecyclerView>(R.id.dialog_game_channel_recycler)
        val badgeView = dialog.findViewById<TextView>(R.id.dialog_game_badge)

        titleView.text = title
        subtitleView.text = subtitle
        if (!scoreText.isNullOrBlank()) {
            scoreView.visibility = View.VISIBLE
            scoreView.text = scoreText
        } else {
            scoreView.visibility = View.GONE
        }
        // Counts LogicalChannels, not streams: one channel with three streams shows "1 canal
        // disponível".
        badgeView.text = if (results.size == 1) "1 canal disponível" else "${results.size} canais disponíveis"

        // An empty result shows the empty message in place of the list; the close button still
        // works.
        if (results.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recycler.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recycler.visibility = View.VISIBLE
        }

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = HomeContentAdapter(results) { channel ->
            dialog.dismiss()
            playChannel(channel)
        }

        closeButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun playChannel(channel: LogicalChannel) {
        // The first stream is the group's highest quality score, as ordered in searchChannels.
        val first = channel.streams.firstOrNull() ?: run {
            Toast.makeText(this, "Canal inválido.", Toast.LENGTH_SHORT).show()
            return
        }

        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val user = prefs.getString("username", "")
        val senha = prefs.getString("password", "")
        val baseUrl = prefs.getString("baseUrl", "")

        // Missing or empty username, password or base URL stops playback before any URL is built.
        if (user.isNullOrEmpty() || senha.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(this, "Erro: Verifique seu login.", Toast.LENGTH_LONG).show()
            return
        }

        val uri = Uri.parse(baseUrl)
        val cleanHost = "${uri.scheme}://${uri.authority}"

        // Example: stream 123 gives ".../live/user/pass/123.m3u8", with the .ts form passed as the
        // fallback.
        val urlM3u8 = "$cleanHost/live/$user/$senha/${first.streamId}.m3u8"
        val urlTs = "$cleanHost/live/$user/$senha/${first.streamId}.ts"

        val intent = Intent(this, LightPlayerActivity::class.java).apply {
            putExtra("EXTRA_URL", urlM3u8)
            putExtra("EXTRA_FALLBACK", urlTs)
            putExtra("EXTRA_NAME", channel.displayName)
            putExtra("EXTRA_ICON", first.streamIcon)
            // Starts the player as a new task, since this intent is sent from the activity context
            // here.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Any exception from starting LightPlayerActivity falls back to PlayerActivity, which uses
        // different extra keys; a failure there is not caught.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            val fallbackIntent = Intent(this, PlayerActivity::class.java).apply {
                putExtra("extra_primary_url", urlM3u8)
                putExtra("extra_fallback_url", urlTs)
                putExtra("extra_channel_name", channel.displayName)
                putExtra("extra_channel_icon", first.streamIcon)
            }
            startActivity(fallbackIntent)
        }
    }

    companion object {
        @JvmStatic
        fun applyFocusScale(view: ImageView, selected: Boolean) {
            // Focus is read from the view itself, so callers only say whether the view matches the
            // current filter.
            val hasFocus = view.hasFocus()
            // Selected and focused gives 1.16, selected alone 1.08, focused alone 1.10, otherwise
            // 1.
            val scale = when {
                selected && hasFocus -> 1.16f
                selected -> 1.08f
                hasFocus -> 1.10f
                else -> 1f
            }
            view.animate().scaleX(scale).scaleY(scale).setDuration(180).setInterpolator(DecelerateInterpolator()).start()
            // Only an icon that is neither selected nor focused is dimmed to 0.82.
            view.alpha = if (selected || hasFocus) 1f else 0.82f
        }
    }
}
