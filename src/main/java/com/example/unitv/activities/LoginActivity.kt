/*
 * Signs a user in with a username and password: the credentials go to a panel, the panel's reply
 * becomes server candidates through ServerAuthManager, and content is loaded from the first server
 * that accepts the account. The login button launches loginWithPanel, which posts to the auth
 * endpoint, probes the candidates and calls tryLoginWithDns until one server returns streams. On
 * success it saves the session, primary URL, portal id and playlist position, posts the playlist
 * to the update endpoint, stores every candidate base URL in the background and restarts into
 * MainActivity.
 */
package com.example.unitv.activities

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.ApiService
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ClosingHelper
import com.example.unitv.utils.ProbeResult
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.RemoteTextManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import databinding.ActivityLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import helpers.PanelPrefs
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import java.util.Locale

class LoginActivity : AppCompatActivity() {

    lateinit var binding: ActivityLoginBinding
    private lateinit var prefPanel: PanelPrefs

    /**
     * Trimmed MAC from ClosingHelper.getDeviceMac, sent as the device_id form field; set in
     * onCreate, and the auth form falls back to an empty string while it is null.
     */
    private var deviceMac: String? = null

    /**
     * Base64 (NO_WRAP) of the trimmed 12-hex-digit MAC form, sent as the "mac" field of the auth
     * request.
     */
    private var encodedDeviceMac: String? = null

    private val PANEL_AUTH_URL: String = "https://panel.example/ibo4/api/auth"

    private val PANEL_UPDATE_URL: String = "https://panel.example/ibo4/api/update"

    companion object {
        const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        // Hides the status and navigation bars; the sticky immersive flag lets them reappear
        // briefly on a swipe and then hide again.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        prefPanel = PanelPrefs(this)
        // Changes the button drawable when it gains D-pad focus; the listener does nothing when
        // focus is lost.
        binding.loginButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.loginButton.setBackgroundResource(R.drawable.primary_google_button)
        }
        binding.secondaryButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.secondaryButton.setBackgroundResource(R.drawable.primary_google_button)
        }

        Glide.with(this).asGif().load(R.drawable.loading_gif).into(binding.loadingImage)

        Log.d("LoginDebug", "=== LoginActivity (USER/PASS -> PAINEL -> DNS -> XC) ===")
        Log.d("LoginDebug", "PANEL_AUTH_URL=$PANEL_AUTH_URL")
        Log.d("LoginDebug", "PANEL_UPDATE_URL=$PANEL_UPDATE_URL")

        deviceMac = ClosingHelper.getDeviceMac(this).trim()

        val deviceMacHex12 = ClosingHelper.deviceMacHex12(this).trim()
        // Two MAC forms are kept because the auth form sends both: the raw one as device_id and
        // this encoded hex form as mac.
        encodedDeviceMac = Base64.encodeToString(deviceMacHex12.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        // Wrapped in runCatching so a failure while adjusting the optional info views cannot abort
        // onCreate.
        runCatching {
            binding.infoText.visibility = View.GONE
        }

        runCatching {
            binding.macText.text = "MAC: ${ClosingHelper.getDeviceMac(this).uppercase(Locale.ROOT)}"
        }

        showStatus("Digite usuário e senha.")

        binding.loginButton.setOnClickListener {
            // Both inputs are trimmed, so leading or trailing spaces in a password are dropped
            // before any request.
            val username = binding.usernameInput.text.toString().trim()
            val password = binding.passwordInput.text.toString().trim()

            if (username.isEmpty() || password.isEmpty()) {
                showError("Preencha usuário e senha.")
                return@setOnClickListener
            }

            // lifecycleScope cancels the login coroutine if the activity is destroyed; the
            // coroutine runs on the main thread, and only the blocking work inside it switches to
            // IO.
            lifecycleScope.launch {
                loginWithPanel(username, password)
            }
        }
    }

    /**
     * Base64-encodes the value and inserts random padding at a random offset; the two
     * trailing characters tell the receiver the offset and the padding length.
     */
    private fun obfuscate(value: String): String {
        // Example: if offsetChar is 'c' (index 2) and paddingChar is 'd' (index 3), an encoded
        // "YWJj" becomes "YW" + three random characters + "Jj" + "cd". The padding length can be
        // anywhere from 0 to 61.
        val encoded = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
        val offsetChar = alphabet.random()
        val paddingChar = alphabet.random()
        val offset = alphabet.indexOf(offsetChar).coerceAtLeast(0)
        val paddingLength = alphabet.indexOf(paddingChar).coerceAtLeast(0)
        val padding = StringBuilder()
        for (i in 0 until paddingLength) {
            padding.append(alphabet.random())
        }
        // When the offset is larger than the encoded length, the split is clamped to the end, so
        // the padding is placed after all the encoded text.
        val split = offset.coerceIn(0, encoded.length)
        val head = encoded.substring(0, split)
        val tail = encoded.substring(split)
        return head + padding.toString() + tail + offsetChar + paddingChar
    }

    /**
     * Every failure branch calls setLoading(false) before it returns. The success path leaves
     * loading on because the activity finishes.
     */
    private suspend fun loginWithPanel(username: String, password: String) {
        setLoading(true)
        showStatus("Consultando painel...")

        // Reports "tv" when UiModeManager says television or the build looks like a Fire TV
        // (manufacturer containing "amazon" or model containing "AFT"); any exception falls back
        // to "mobile".
        val deviceType = try {
            val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            val isTelevision = uiModeManager != null &&
                    uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            val isFireTv = Build.MANUFACTURER.lowercase(Locale.ROOT).contains("amazon") ||
                    Build.MODEL.contains("AFT")
            if (isTelevision || isFireTv) "tv" else "mobile"
        } catch (e: Exception) {
            "mobile"
        }

        // Returns null on any exception, on a non-2xx response, or when Gson yields null for an
        // empty body; all of these lead to the error branch below.
        val appInfo = withContext(Dispatchers.IO) {
            try {
                val form = listOf(
                    "username" to obfuscate(username),
                    "password" to obfuscate(password),
                    "mac" to encodedDeviceMac.orEmpty(),
                    "device_id" to deviceMac.orEmpty(),
                    "device_type" to deviceType
                ).joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
                val connection = URL(PANEL_AUTH_URL).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
                if (connection.responseCode !in 200..299) return@withContext null
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                Gson().fromJson(body, AppInfoModel::class.java)
            } catch (e: Exception) {
                null
            }
        }

        if (appInfo == null) {
            showError("Painel não retornou dados para este usuário.")
            setLoading(false)
            return
        }

        // Persisting the panel reply is best effort; a failure here does not stop the login.
        runCatching { prefPanel.saveAppInfo(appInfo) }

        val panelResult = try {
            // orEmpty turns a null result into an empty list, so the emptiness checks below hold.
            appInfo.result.orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        runCatching { prefPanel.saveUrlList(panelResult) }

        // The server list is saved even when it is empty, so an earlier list is overwritten with
        // the current reply.
        val dnsUrls = ServerAuthManager.collectCandidates(appInfo, emptyList(), null)
        ServerAuthManager.saveMultiServers(this, dnsUrls)
        // Aborts only when the panel gave neither DNS URLs nor playlist entries; with playlists
        // alone the flow continues to buildCandidates.
        if (dnsUrls.isEmpty() && panelResult.isEmpty()) {
            showError("Painel respondeu, mas sem DNS para testar.")
            setLoading(false)
            return
        }

        val candidates = ServerAuthManager.buildCandidates(appInfo, username, password, null, dnsUrls)
        if (candidates.isEmpty()) {
            showError("Painel respondeu, mas sem DNS válidas para autenticar.")
            setLoading(false)
            return
        }

        // The key is looked up remotely, and the fallback template is used otherwise; with 3
        // candidates the text reads "DNS recebidas: 3. ...".
        showStatus(
            RemoteTextManager.format(
                this,
                "login_status_dns_recebidas",
                "DNS recebidas: %d. Procurando a primeira DNS liberada...",
                candidates.size
            )
        )

        // The lambda relays each probe's progress text to the status line; the result is the first
        // authorized ProbeResult, or null when none authorizes.
        val firstAuthorized = ServerAuthManager.probeServersWithCallback(candidates) { status ->
            showStatus(status)
        }
        if (firstAuthorized == null) {
            showError("Falha ao autenticar. Verifique usuário/senha ou DNS do painel.")
            setLoading(false)
            return
        }

        showStatus("Primeira DNS liberada encontrada. Entrando no app...")

        var selected: ProbeResult? = firstAuthorized
        // Authorization alone is not enough: tryLoginWithDns must also fetch a non-empty catalog
        // and cache it before the server counts as usable.
        var loaded = tryLoginWithDns(firstAuthorized.entry.url, username, password)
        if (!loaded) {
            // The first authorized DNS could not deliver content; try the other authorized ones
            for (candidate in ServerAuthManager.probeServers(candidates)) {
                val name = candidate.entry.name
                showStatus("Carregando dados de " + (if (name.isBlank()) candidate.entry.url else name) + "...")
                if (tryLoginWithDns(candidate.entry.url, username, password)) {
                    selected = candidate
                    loaded = true
                    break
                }
            }
        }

        if (!loaded || selected == null) {
            showError("Falha ao carregar os dados do servidor principal.")
            setLoading(false)
            return
        }

        // The session is saved before the portal id, primary URL and Retrofit base are set, so
        // later screens read the server that actually loaded.
        ServerAuthManager.saveSession(this, selected)
        val entry = selected.entry
        val baseUrl = entry.url
        val portalId = entry.id
        // A blank portal id skips both this preference and the playlist update POST further down.
        if (!portalId.isBlank()) {
            getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                .putString("key_base_url_id", portalId)
                .apply()
        }
        ServerAuthManager.savePrimaryUrl(this, baseUrl)

        val panelUrls = try {
            appInfo.result
        } catch (e: Exception) {
            null
        } ?: emptyList()

        // Remember which panel playlist matches the DNS and credentials that worked
        val playlistPosition = panelUrls.indexOfFirst { model ->
            val url = try {
                model.url
            } catch (e: Exception) {
                ""
            }
            val parsed = ServerAuthManager.parseServerUrl(url)
            parsed != null &&
                    ServerAuthManager.normalizeUrl(parsed.baseUrl) == ServerAuthManager.normalizeUrl(entry.url) &&
                    parsed.username == entry.username &&
                    parsed.password == entry.password
        }
        if (playlistPosition >= 0) {
            runCatching {
                prefPanel.prefs.edit().putInt("playlist_position", playlistPosition).apply()
            }
        }

        // Points the shared Retrofit client at the chosen server; a failure is ignored and
        // navigation still proceeds.
        runCatching { RetrofitClient.configureRetrofit(baseUrl) }

        // The update form sends the MAC upper-cased and unencoded, unlike the auth request.
        val macAddress = ClosingHelper.getDeviceMac(this).uppercase(Locale.ROOT)
        if (portalId.isBlank()) {
            Log.w("LoginDebug", "Portal id vazio; não foi possível salvar playlist no painel (update.php).")
        } else {
            val m3uUrl = buildM3uUrl(baseUrl, username, password)
            val name = entry.name
            val playlistName = if (name.isBlank()) "DNS ".plus(portalId) else name
            showStatus("Salvando no painel...")
            // The result is only logged; a failed or rejected update does not block entering the
            // app.
            val saved = withContext(Dispatchers.IO) {
                try {
                    val form = listOf(
                        "mac" to macAddress,
                        "portal_id" to portalId,
                        "playlist_name" to playlistName,
                        "playlist_url" to m3uUrl
                    ).joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
                    val connection = URL(PANEL_UPDATE_URL).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
                    (connection.responseCode in 200..299).also { connection.disconnect() }
                } catch (e: Exception) {
                    false
                }
            }
            Log.d("LoginDebug", "savePlaylistOnPanel=$saved")
        }

        // The application context and a copied list are captured because this scope is not tied to
        // the activity and keeps running after finish().
        val appContext = applicationContext
        val candidateSnapshot = candidates.toList()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // Unparsable candidate URLs map to "", and saveAllBaseUrls filters those out.
            saveAllBaseUrls(appContext, candidateSnapshot.map { extractBaseUrl(it.url) })
        }

        showStatus("Login realizado com sucesso!")
        showStatus("Aguarde, iniciando sua tela principal...")
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes this login screen from the back stack;
        // overridePendingTransition(0, 0) turns off the switch animation.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    /** Reduces a URL to scheme://host[:port]/ or returns "" when it cannot be parsed. */
    private fun extractBaseUrl(url: String?): String {
        if (url != null && !url.isBlank()) {
            try {
                val uri = URI(url.trim())
                val builder = StringBuilder()
                builder.append(uri.scheme ?: "http")
                builder.append("://")
                val host = uri.host
                if (host != null) {
                    builder.append(host)
                    if (uri.port != -1) {
                        builder.append(":")
                        builder.append(uri.port)
                    }
                    return normalizeBaseUrl(builder.append("/").toString())
                }
            } catch (e: Exception) {
            }
        }
        return ""
    }

    /**
     * Normalizes each URL, drops blanks and duplicates, and stores the rest as a JSON array; any
     * error is swallowed, so nothing is written in that case.
     */
    private fun saveAllBaseUrls(context: Context, urls: List<String>) {
        runCatching {
            val normalized = urls.map { ServerAuthManager.normalizeUrl(it) }
                .filter { !it.isBlank() }
                .distinct()
            context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                .putString("allBaseUrlsJson", Gson().toJson(normalized))
                .apply()
        }
    }

    private fun buildM3uUrl(baseUrl: String, username: String, password: String): String {
        return normalizeBaseUrl(baseUrl) + "get.php?username=" + username + "&password=" + password +
                "&type=m3u_plus&output=ts"
    }

    private fun normalizeBaseUrl(url: String): String {
        var normalized = url.trim()
        if (!normalized.startsWith("http://") && !normalized.startsWith("https://")) {
            normalized = "http://".plus(normalized)
        }
        return if (!normalized.endsWith("/")) normalized.plus("/") else normalized
    }

    private fun showError(message: String) {
        // The Toast is posted to the UI thread, while showStatus decides on its own whether it
        // needs to hop threads.
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }
        showStatus(message)
        Log.e("LoginDebug", "ERRO: $message")
    }

    /**
     * Touches views directly, so it must be called on the main thread, which holds for every call
     * made from the lifecycleScope coroutine.
     */
    private fun setLoading(loading: Boolean) {
        binding.loadingImage.visibility = if (loading) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled = !loading
        binding.secondaryButton.isEnabled = !loading
    }

    private suspend fun tryLoginWithDns(
        baseUrl: String,
        username: String,
        password: String
    ): Boolean {
        Log.d("LoginDebug", "Tentando login em $baseUrl")

        return try {

            val apiService: ApiService = RetrofitClient.getApiForUrl(baseUrl)
            val userResponse = withContext(Dispatchers.IO) {
                apiService.getUserInfo(username, password)
            }

            // A non-2xx response or an empty body means this server is rejected without reading
            // anything else.
            if (!userResponse.isSuccessful || userResponse.body() == null) return false

            val rawUserJson = userResponse.body()!!.string()

            // Rejects replies that are not JSON objects, such as HTML error pages, before Gson
            // sees them.
            if (!rawUserJson.trim().startsWith("{")) {
                Log.e("LoginDebug", "Resposta não é JSON → $rawUserJson")
                return false
            }

            try {
                val info = Gson().fromJson(rawUserJson, UserApiResponse::class.java).userInfo
                // Only an account whose status equals "Active", ignoring case, is accepted.
                if (info == null || !"Active".equals(info.status, ignoreCase = true)) return false

                val exp = info.exp_date
                // exp_date holds epoch seconds and is multiplied by 1000 for Date; a null value
                // means no expiry, and a value that cannot be converted falls to the outer catch
                // and returns false.
                if (exp != null && Date(exp.toLong() * 1000).before(Date())) return false

                // A null body becomes an empty list; an exception in any of these calls other than
                // series categories ends the attempt through the outer catch.
                val liveCategories = apiService.getLiveCategories(username, password).body() ?: emptyList()
                val liveStreams = apiService.getLiveStreams(username, password).body() ?: emptyList()
                val vodCategories = apiService.getVodCategories(username, password).body() ?: emptyList()
                val vodStreams = apiService.getVodStreams(username, password).body() ?: emptyList()
                val series = apiService.getSeries(username, password).body() ?: emptyList()
                // If fetching series categories throws, categories are built from the series
                // themselves: one per categoryId, named after its first item or "Categoria <id>",
                // with -1 as the third value.
                val seriesCategories = try {
                    apiService.getSeriesCategories(username, password).body() ?: emptyList()
                } catch (e: Exception) {
                    // Fall back to categories derived from the series themselves
                    series.groupBy { it.categoryId }.map { (categoryId, items) ->
                        SeriesCategory(
                            categoryId,
                            items.firstOrNull()?.categoryName ?: "Categoria $categoryId",
                            -1
                        )
                    }
                }

                // At least one of live, VOD or series must have content; empty categories alone do
                // not make a server usable.
                if (liveStreams.isEmpty() && vodStreams.isEmpty() && series.isEmpty()) {
                    return false
                }

                // Writes the whole cache, including the credentials and baseUrl, in one edit, so a
                // successful attempt replaces everything from an earlier one.
                withContext(Dispatchers.IO) {
                    val gson = Gson()
                    getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                        .putString("userInfoJson", gson.toJson(info))
                        .putString("liveCategoriesJson", gson.toJson(liveCategories))
                        .putString("liveStreamsJson", gson.toJson(liveStreams))
                        .putString("vodCategoriesJson", gson.toJson(vodCategories))
                        .putString("vodStreamsJson", gson.toJson(vodStreams))
                        .putString("seriesJson", gson.toJson(series))
                        .putString("seriesCategoriesJson", gson.toJson(seriesCategories))
                        .putString("baseUrl", baseUrl)
                        .putString("username", username)
                        .putString("password", password)
                        .apply()
                }

                true
            } catch (e: JsonSyntaxException) {
                Log.e("LoginDebug", "JSON inválido: ${e.message}")
                false
            }

        } catch (e: Exception) {
            Log.e("LoginDebug", "Erro no tryLoginWithDns: ${e.message}", e)
            false
        }
    }

    fun showStatus(message: String) {
        // The message goes through RemoteTextManager.resolve first. It is set directly on the main
        // looper and posted with runOnUiThread from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            binding.statusText.text = RemoteTextManager.resolve(this, message)
        } else {
            runOnUiThread { binding.statusText.text = RemoteTextManager.resolve(this, message) }
        }
        Log.d("LoginDebug", "STATUS: $message")
    }
}
