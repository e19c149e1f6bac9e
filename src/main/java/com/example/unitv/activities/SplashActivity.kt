/*
 * Shows an animated logo and a status line in full screen, clears the in-memory session, opens the
 * preference stores and stores a Base64 form of the device identifier, then passes the activity to
 * SplashWarmup in a coroutine. The public fields are all set in onCreate before that coroutine
 * starts. The companion functions take the activity as an argument: one wipes stored account data,
 * one detects TV-class hardware, and one posts SplashLaunchRunnable to run later on the main
 * thread.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.listeners.SplashLaunchRunnable
import app.listeners.SplashWarmup
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.utils.ClosingHelper
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import com.example.unitv.utils.SessionWarmupState
import helpers.PanelPrefs
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    lateinit var statusText: TextView
    lateinit var sharedPreferences: SharedPreferences
    lateinit var prefPanel: PanelPrefs
    lateinit var deviceIdEncoded: String

    /**
     * Can be called from any thread. Off the main thread it re-posts itself with runOnUiThread,
     * and that second call takes the first branch, so the TextView is only touched on the main
     * thread. The text shown is whatever RemoteTextManager.resolve returns for the message.
     */
    fun setStatus(message: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) statusText.text = RemoteTextManager.resolve(this, message) else runOnUiThread { setStatus(message) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)

        val logoImageView = findViewById<ImageView>(R.id.logoImageView)
        Glide.with(this)
            .asGif()
            .load(R.drawable.logo_transparent)
            .into(logoImageView)

        // Must be assigned before the first setStatus call, because reading an unset lateinit
        // property throws.
        statusText = findViewById(R.id.statusText)
        setStatus("Iniciando Aplicativo...")

        // Limpar sessão sem apagar a conta salva
        try { SessionState.clear() } catch (_: Exception) {}
        // Each reset has its own try, so a failure in the first does not skip the second.
        try { SessionWarmupState.ready = false } catch (_: Exception) {}

        sharedPreferences = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        prefPanel = PanelPrefs(this)

        setStatus("Identificando Seu dispositivo...")
        // The identifier is trimmed, encoded as UTF-8 and written with NO_WRAP, so the Base64
        // result has no line breaks.
        val deviceId = ClosingHelper.deviceMacHex12(this)
        deviceIdEncoded = Base64.encodeToString(
            deviceId.trim().toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )

        // Launched last, after every lateinit field is assigned, so the warmup gets a fully set-up
        // activity. The coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch { SplashWarmup(this@SplashActivity).run() }
    }

    companion object {

        @JvmStatic
        fun clearSavedData(activity: SplashActivity) {
            try { SessionState.clear() } catch (_: Exception) {}
            try { SessionWarmupState.ready = false } catch (_: Exception) {}
            try { SessionStore.clear(activity) } catch (_: Exception) {}
            try {
                val p = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                p.edit()
                    .remove("username")
                    .remove("password")
                    .remove("baseUrl")
                    .remove("key_base_url_id")
                    .remove("isLoggedIn")
                    .remove("primaryServerUrl")
                    .remove("multiServerJson")
                    .remove("allBaseUrlsJson")
                    .remove("FAVORITE_LIVE_IDS")
                    .remove("FAVORITE_VOD_IDS")
                    .apply()
            } catch (_: Exception) {}

        }

        @JvmStatic
        fun isTvDevice(activity: SplashActivity): Boolean {
            val manufacturer = Build.MANUFACTURER.lowercase()
            return try {
                val isAmazon = manufacturer.contains("amazon") || Build.MODEL.contains("AFT")
                val uiModeType = activity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
                isAmazon || uiModeType == Configuration.UI_MODE_TYPE_TELEVISION
            } catch (_: Exception) { false }
        }

        @JvmStatic
        fun scheduleDelayedStart(activity: SplashActivity) {
            Handler(Looper.getMainLooper()).postDelayed(SplashLaunchRunnable(activity, 0), 1200L)
        }
    }

}
