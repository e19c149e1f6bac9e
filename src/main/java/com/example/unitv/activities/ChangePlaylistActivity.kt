/*
 * Shows this device's MAC, key, panel notice, QR page and list of available playlists, all taken
 * from an AppInfoModel. The model is first restored from JSON saved in PanelPrefs, and later
 * updates come from a PlaylistPollingTask started on an IO coroutine. Picking a playlist parses
 * the server base and credentials out of its URL and runs a PlaylistLoginTask off the main thread.
 * On success, the activity records the list position and restarts into MainActivity as a fresh
 * task. The companion functions take the activity as a parameter and read its appInfo, prefPanel
 * and deviceIdBase64, so background tasks and callbacks can call them.
 */
package com.example.unitv.activities

import app.adapters.ServerListAdapter
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.utils.ClosingHelper
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.AppInfoFetcher
import com.example.unitv.utils.CacheUtils
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import com.example.unitv.utils.SupportContact
import com.example.unitv.utils.Utils
import app.common.PlayerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.AppInfoCallback
import app.listeners.ParsedCreds
import app.listeners.PlaylistLoginTask
import app.listeners.PlaylistPollingTask
import helpers.PanelPrefs
import java.net.URI

/**
 * The views are bound once in onCreate. Every later method assumes onCreate has run, except for
 * the two guarded buttons in setLoading.
 */
class ChangePlaylistActivity : AppCompatActivity() {

    private lateinit var recyclerPlaylist: RecyclerView
    private lateinit var progressBar: ProgressBar

    private lateinit var txtMac: TextView
    private lateinit var txtKey: TextView
    private lateinit var txtVersion: TextView

    private lateinit var notiTitle: TextView
    private lateinit var notiContent: TextView
    private lateinit var strLink: TextView

    private lateinit var btnPay: Button
    private lateinit var btnWebsite: Button

    private lateinit var btnLogin: Button
    private lateinit var btnWhatsapp: Button

    private lateinit var qrWebView: WebView
    private lateinit var webLogo: WebView

    /**
     * The single polling coroutine. It is cancelled before a new one starts and again in
     * onDestroy, so at most one runs for this activity.
     */
    private var loadJob: Job? = null
    private var playlistAdapter: ServerListAdapter? = null

    /**
     * Base64 of the trimmed device MAC hex, set in onCreate before polling starts, because
     * registerDevice reads it as the device id.
     */
    private lateinit var deviceIdBase64: String
    var appInfo: AppInfoModel? = null
    lateinit var prefPanel: PanelPrefs

    /**
     * The last URL handed to qrWebView, used to skip reloading the page when the same model is
     * shown again.
     */
    private var lastQrUrl: String = ""
    var appInfoSummary: String = ""

    /**
     * Disables the list and the buttons while a request runs. The isInitialized checks keep it
     * from throwing if it is called before those two buttons are assigned.
     */
    fun setLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        val enabled = !show
        recyclerPlaylist.isEnabled = enabled
        btnPay.isEnabled = enabled
        btnWebsite.isEnabled = enabled
        if (::btnLogin.isInitialized) btnLogin.isEnabled = enabled
        if (::btnWhatsapp.isInitialized) btnWhatsapp.isEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_change_playlist)

        prefPanel = PanelPrefs(this)

        recyclerPlaylist = findViewById(R.id.recyclerPlaylist)
        progressBar = findViewById(R.id.progressBar)

        txtMac = findViewById(R.id.txt_mac)
        txtKey = findViewById(R.id.txt_key)
        txtVersion = findViewById(R.id.txtversao)

        notiTitle = findViewById(R.id.notiTitle)
        notiContent = findViewById(R.id.notiContent)
        strLink = findViewById(R.id.str_link)

        btnPay = findViewById(R.id.btn_pay)
        btnWebsite = findViewById(R.id.btn_website)

        btnLogin = findViewById(R.id.btn_login)
        btnWhatsapp = findViewById(R.id.btnwhats)

        qrWebView = findViewById(R.id.QRWebView)
        webLogo = findViewById(R.id.idwebLogo)

        qrWebView.settings.javaScriptEnabled = true
        webLogo.settings.javaScriptEnabled = true

        recyclerPlaylist.layoutManager = LinearLayoutManager(this)
        // A tap launches the login on lifecycleScope's main dispatcher, so the setLoading calls
        // inside loginWithPlaylistUrl touch views on the UI thread.
        playlistAdapter = ServerListAdapter { item: AppInfoModel.UrlModel ->
            lifecycleScope.launch {
                loginWithPlaylistUrl(this@ChangePlaylistActivity, item)
            }
        }
        recyclerPlaylist.adapter = playlistAdapter

        txtVersion.text = ""
        // NO_WRAP keeps the encoded id on one line, with no trailing newline.
        deviceIdBase64 = Base64.encodeToString(
            ClosingHelper.getDeviceMacHex(this).trim().toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )

        txtMac.text = ClosingHelper.getDeviceMac(this)

        // Blank saved JSON gives null, and malformed JSON also gives null through the catch. In
        // both cases the empty message is shown instead of stale data.
        val loadedModel = try {
            val json = prefPanel.prefs.getString("APP_INFO_MODEL", "") ?: ""
            if (!json.isBlank()) prefPanel.gson.fromJson(json, AppInfoModel::class.java) else null
        } catch (e: Exception) {
            null
        }

        if (loadedModel != null) {
            appInfo = loadedModel
            appInfoSummary = buildInfoSummary(loadedModel)
            showAppInfo(loadedModel)
        } else {
            showEmptyMessage("Sem AppInfo salvo. Ative pelo MAC ou faça login manual.")
        }

        btnPay.visibility = View.GONE
        btnPay.text = "Atualizar"
        // The button is hidden above but still wired: a click forces a registration with the
        // spinner shown.
        btnPay.setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) {
                registerDevice(this@ChangePlaylistActivity, true)
            }
        }

        btnWebsite.visibility = View.VISIBLE
        btnWebsite.text = "Site"

        try {
            btnLogin.apply {
                visibility = View.VISIBLE
                setOnClickListener { Utils.openManualLogin(this@ChangePlaylistActivity) }
            }
        } catch (e: Exception) {
            Log.e("ChangeActivity", "Botão de login não encontrado no XML: ${e.message}")
        }

        try {
            btnWhatsapp.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    val activity = this@ChangePlaylistActivity
                    // Only the digits of the stored phone are passed on, and a missing model gives
                    // an empty string.
                    val phone = extractDigits(runCatching { appInfo?.whatsapp_phone }.getOrNull().orEmpty())
                    SupportContact.openWhatsApp(activity, phone, "Olá! Gostaria de comprar um acesso para o UnitV")
                }
            }
        } catch (e: Exception) {
            Log.e("ChangeActivity", "Botão de Whatsapp não encontrado no XML: ${e.message}")
        }

        // The polling task receives this coroutine's scope, so cancelling loadJob also stops
        // whatever it launches in that scope.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            PlaylistPollingTask(this@ChangePlaylistActivity).run(this)
        }
    }

    /** Registers the device on the panel, as the polling task asks it to. */
    suspend fun registerDevice(showFeedback: Boolean) = registerDevice(this, showFeedback)

    override fun onDestroy() {
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }

    /**
     * Each model field is read inside its own try, so one failing getter leaves only that field
     * empty rather than aborting the whole refresh.
     */
    fun showAppInfo(model: AppInfoModel) {
        val mac = try { model.mac_address } catch (e: Exception) { null }
        val deviceKey = try { model.device_key } catch (e: Exception) { null }

        // A null MAC from the panel falls back to the MAC read locally from the device.
        txtMac.text = mac ?: ClosingHelper.getDeviceMac(this)
        txtKey.text = deviceKey ?: ""

        val content = try { model.note_content ?: "" } catch (e: Exception) { "" }
        notiContent.text = content

        val qrUrlShort = try { model.qr_url_short ?: "" } catch (e: Exception) { "" }
        strLink.text = qrUrlShort

        val phoneRaw = try { model.whatsapp_phone } catch (e: Exception) { null }
        val phone = extractDigits(phoneRaw)

        // The WhatsApp button shows only when the phone holds at least one digit; for example "+1
        // (555) 010-0199" becomes "15550100199".
        btnWhatsapp.visibility = if (phone.isBlank()) View.GONE else View.VISIBLE

        // Only http or https links are loaded into the QR WebView; any other text is still shown
        // as plain text in strLink.
        if (!qrUrlShort.isBlank() &&
            (qrUrlShort.startsWith("http://") || qrUrlShort.startsWith("https://"))
        ) {
            qrWebView.visibility = View.VISIBLE
            // lastQrUrl is updated before loading, so a URL whose load throws is not retried until
            // a different URL arrives.
            if (qrUrlShort != lastQrUrl) {
                lastQrUrl = qrUrlShort
                try {
                    qrWebView.loadUrl(qrUrlShort)
                } catch (e: Exception) {
                }
            }
        } else {
            qrWebView.visibility = View.VISIBLE
        }

        webLogo.visibility = View.GONE

        val list = try { model.result ?: emptyList() } catch (e: Exception) { emptyList() }

        if (list.isEmpty()) {
            showEmptyMessage("Ainda sem playlist para este MAC. Faça login manual ou aguarde.")
            playlistAdapter?.setItems(emptyList())
        } else {
            playlistAdapter?.setItems(list)

            // Defaults fill in only blank fields, so a note_content already set from the model
            // above is kept.
            if (notiTitle.text.toString().isBlank()) {
                notiTitle.text = "Aproveite suas Listas Disponiveis Acima"
            }
            if (notiContent.text.toString().isBlank()) {
                notiContent.text = "Escolha uma playlist para entrar."
            }
        }
    }

    /**
     * Fills only blank text, so any notice already on screen is never overwritten. It also clears
     * the list.
     */
    private fun showEmptyMessage(message: String) {
        val currentTitle = notiTitle.text?.toString()?.trim() ?: ""
        val currentBody = notiContent.text?.toString()?.trim() ?: ""

        if (currentTitle.isBlank()) notiTitle.text = "Nenhuma lista encontrada"
        if (currentBody.isBlank()) notiContent.text = message

        playlistAdapter?.setItems(emptyList())
        qrWebView.visibility = View.VISIBLE
        webLogo.visibility = View.GONE
    }

    companion object {
        /**
         * Runs on an IO dispatcher, so any view change must go through Dispatchers.Main. The
         * spinner is shown only for user-triggered refreshes (showFeedback true); the automatic
         * load in onCreate stays silent.
         */
        suspend fun registerDevice(
            activity: ChangePlaylistActivity,
            showFeedback: Boolean
        ) {
            if (showFeedback) {
                withContext(Dispatchers.Main) {
                    activity.setLoading(true)
                }
            }

            val deviceId = activity.deviceIdBase64
            // Lowercasing lets "Amazon" match the "amazon" check.
            val manufacturer = Build.MANUFACTURER.lowercase()
            // Fire TV models and devices in television UI mode register as "tv"
            val deviceType = try {
                val isFireTv = manufacturer.contains("amazon") ||
                    Build.MODEL.contains("AFT")
                // The mask keeps only the UI type bits, dropping the night-mode bits that share
                // the same uiMode value.
                val uiModeType = activity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK

                if (isFireTv || uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) "tv" else "mobile"
            } catch (e: Exception) {
                "mobile"
            }

            // The result goes to AppInfoCallback together with showFeedback and the activity.
            // Nothing in this function turns the spinner off again.
            AppInfoFetcher.fetchAppInfo(
                activity,
                deviceId,
                deviceType,
                AppInfoCallback(showFeedback, activity)
            )
        }

        /**
         * Each reset has its own try, so a failure in SessionStore does not stop the later steps.
         * CacheUtils, the favorites and the player share one try, so if CacheUtils.clear throws,
         * the favorites and the player are left as they were.
         */
        fun clearCache(activity: ChangePlaylistActivity) {
            try {
                SessionStore.clear()
            } catch (e: Exception) {
            }
            try {
                SessionState.loaded = false
            } catch (e: Exception) {
            }
            try {
                CacheUtils.clear(activity)
                activity.getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit()
                    .remove("FAVORITE_LIVE_IDS")
                    .remove("FAVORITE_VOD_IDS")
                    .apply()
                try {
                    // The reference is set to null after release, so no later caller gets an
                    // already released player.
                    PlayerHolder.player?.release()
                    PlayerHolder.player = null
                } catch (e: Exception) {
                }
                Log.d("ChangePlaylist", "Cache limpo ao trocar playlist")
            } catch (e: Exception) {
                Log.w("ChangePlaylist", "Erro ao limpar cache: " + e.message)
            }
        }

        suspend fun loginWithPlaylistUrl(
            activity: ChangePlaylistActivity,
            selected: AppInfoModel.UrlModel
        ) {
            val rawUrl = try { selected.url } catch (e: Exception) { "" }
            // The try falls back to "" only when reading the field throws; a null url counts as
            // blank.
            if (rawUrl.isNullOrBlank()) {
                // Toasts are posted through runOnUiThread, so they display whichever thread
                // reaches them.
                activity.runOnUiThread {
                    Toast.makeText(activity, "URL vazia.", Toast.LENGTH_SHORT).show()
                }
                return
            }

            // Extracts server base and credentials from the playlist URL's query string
            val parsed = try {
                run parse@{
                    val raw = rawUrl.trim()
                    val uri = URI(raw)
                    val host = uri.host ?: return@parse null
                    val base = buildString {
                        append(uri.scheme ?: "http")
                        append("://")
                        append(host)
                        if (uri.port != -1) {
                            append(":")
                            append(uri.port)
                        }
                        append("/")
                    }

                    // URI.getQuery returns the decoded query. A URL without a query yields null
                    // and ends in the invalid-playlist toast.
                    val query = uri.query ?: return@parse null
                    val params = query.split("&").mapNotNull { part ->
                        val index = part.indexOf("=")
                        // A part without "=" or with an empty key is dropped. Splitting at the
                        // first "=" keeps any further "=" inside the value.
                        if (index <= 0) return@mapNotNull null
                        val key = part.substring(0, index)
                        val value = part.substring(index + 1)
                        key to value
                    }

                    // If a key appears more than once, toMap keeps its last value.
                    val paramsMap = params.toMap()
                    val user = paramsMap["username"]?.trim() ?: ""
                    val pass = paramsMap["password"]?.trim() ?: ""

                    if (user.isBlank() || pass.isBlank()) return@parse null

                    ParsedCreds(base, user, pass)
                }
            } catch (e: Exception) {
                null
            }

            if (parsed == null) {
                activity.runOnUiThread {
                    Toast.makeText(activity, "Playlist inválida. Use login manual.", Toast.LENGTH_SHORT).show()
                }
                return
            }

            activity.setLoading(true)
            // The login task is invoked as a function on the IO dispatcher and returns whether
            // authentication succeeded.
            val ok = withContext(Dispatchers.IO) {
                PlaylistLoginTask(
                    parsed.baseUrl,
                    parsed.username,
                    parsed.password,
                    activity
                )()
            }
            activity.setLoading(false)

            if (ok) {
                try {
                    val list = activity.appInfo?.result ?: emptyList()
                    // The selected item's position in the current list is saved only when its id
                    // is found; otherwise the previous value is kept.
                    val idx = list.indexOfFirst { it.id == selected.id }
                    if (idx >= 0) {
                        activity.prefPanel.prefs.edit().putInt("playlist_position", idx).apply()
                    }
                } catch (e: Exception) {
                }

                val intent = Intent(activity, MainActivity::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                    // MainActivity cannot return here; finish() then closes this screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
                activity.finish()
            } else {
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "Falha ao autenticar lista de reproducao, Consulte seu suporte.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        /**
         * Builds a pipe-separated fingerprint of the model, so any change in a field or in a
         * playlist id or url yields a different string. Example: MAC "AA", key "K", every other
         * text field empty and the items 1:u1 and 2:u2 give "AA|K|||||||2|1:u1,2:u2".
         */
        fun buildInfoSummary(model: AppInfoModel): String {
            val mac = try { model.mac_address ?: "" } catch (e: Exception) { "" }
            val key = try { model.device_key ?: "" } catch (e: Exception) { "" }
            val expires = try { model.expiredDate ?: "" } catch (e: Exception) { "" }
            val textTitle = try { model.note_title ?: "" } catch (e: Exception) { "" }
            val textContent = try { model.note_content ?: "" } catch (e: Exception) { "" }
            val urlShort = try { model.qr_url_short ?: "" } catch (e: Exception) { "" }
            val payphone = try { model.whatsapp_phone ?: "" } catch (e: Exception) { "" }
            val brand = try { model.brandingVersion ?: "" } catch (e: Exception) { "" }
            val list = try { model.result ?: emptyList() } catch (e: Exception) { emptyList() }
            val listHash = try {
                list.joinToString(",") { "${it.id}:${it.url}" }
            } catch (e: Exception) {
                ""
            }
            val count = try { list.size } catch (e: Exception) { 0 }

            return buildString {
                append(mac)
                append("|")
                append(key)
                append("|")
                append(expires)
                append("|")
                append(textTitle)
                append("|")
                append(textContent)
                append("|")
                append(urlShort)
                append("|")
                append(payphone)
                append("|")
                append(brand)
                append("|")
                append(count)
                append("|")
                append(listHash)
            }
        }

        /**
         * Null input gives an empty string, and every non-digit character is removed.
         */
        fun extractDigits(input: String?): String {
            return (input ?: "").filter { it.isDigit() }
        }
    }
}
