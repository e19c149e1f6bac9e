package com.example.unitv.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * UI texts that a remote source may replace. The source is a JSON object of key to text at the URL
 * of the setting "unitv.remoteTextsUrl" (a system property; without it only the defaults in
 * RemoteTextDefaults are used). The last texts fetched are kept in prefs RemoteTexts.
 */
object RemoteTextManager {
    private const val PREFS = "RemoteTexts"
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms between syncs that are not forced.
     */
    private const val MIN_SYNC_INTERVAL_MS = 6 * 60 * 60 * 1000L
    private val gson = Gson()

    @Volatile
    private var texts: Map<String, String> = emptyMap()
    @Volatile
    private var loaded = false
    @Volatile
    private var syncing = false

    @JvmStatic fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor())
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    private fun loadStored(context: Context) {
        // Prefs are read once per process. After that, a sync updates texts directly.
        if (loaded) return
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("texts", null)
        texts = parse(json) ?: emptyMap()
        loaded = true
    }

    private fun parse(json: String?): Map<String, String>? = try {
        if (json.isNullOrBlank()) null else gson.fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
    } catch (_: Exception) {
        null
    }

    /** Loads the stored texts and starts a sync in the background when one is due. */
    fun prefetchIfNeeded(context: Context) {
        loadStored(context)
        if (syncing) return
        CoroutineScope(Dispatchers.IO).launch { syncIfNeeded(context.applicationContext, false) }
    }

    suspend fun syncIfNeeded(context: Context, force: Boolean) {
        val url = System.getProperty("unitv.remoteTextsUrl")
        if (url.isNullOrBlank() || syncing) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing syncedAt reads as 0, so the first sync is always due.
        if (!force && System.currentTimeMillis() - prefs.getLong("syncedAt", 0L) < MIN_SYNC_INTERVAL_MS) return
        syncing = true
        try {
            val body = withContext(Dispatchers.IO) {
                createClient().newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
            }
            // A failed, empty or unparsable body keeps the current texts and leaves syncedAt
            // unchanged, so the next call tries again. The finally block still clears syncing.
            val fetched = parse(body) ?: return
            texts = fetched
            loaded = true
            prefs.edit().putString("texts", gson.toJson(fetched)).putLong("syncedAt", System.currentTimeMillis()).apply()
        } catch (e: Exception) {
            Log.w("RemoteText", "sync falhou: ${e.message}")
        } finally {
            syncing = false
        }
    }

    /** The remote text for a default text of RemoteTextDefaults, else the text itself. */
    fun resolve(context: Context, text: String): String {
        loadStored(context)
        // Lookup uses the default text, trimmed and with whitespace runs collapsed. For example, "
        // Play   now " matches "Play now".
        val key = RemoteTextDefaults.REVERSE_DEFAULTS[text.trim().replace(Regex("\\s+"), " ")] ?: return text
        // A blank remote text falls back to the text shown.
        return texts[key]?.takeIf { it.isNotBlank() } ?: text
    }

    fun format(context: Context, key: String, default: String, vararg args: Any?): String {
        loadStored(context)
        val pattern = texts[key]?.takeIf { it.isNotBlank() } ?: default
        // A remote pattern that does not fit args falls back to the default pattern. If the
        // default also fails, the exception propagates.
        return try { String.format(pattern, *args) } catch (_: Exception) { String.format(default, *args) }
    }

    /** A remote text of a group ("group.key"), from the first group that has it, else the default. */
    fun get(group: String, key: String, fallbackGroup: String, default: String): String =
        texts["$group.$key"] ?: texts["$fallbackGroup.$key"] ?: default

    fun applyToActivity(activity: Activity) {
        loadStored(activity)
        activity.window?.decorView?.let { applyToView(it) }
    }

    fun applyToView(view: View) {
        if (view is TextView) {
            val text = view.text?.toString()
            // EditText content is user input and is left as it is. Its hint is still resolved.
            if (!text.isNullOrBlank() && view !is EditText) {
                val resolved = resolve(view.context, text)
                if (resolved != text) view.text = resolved
            }
            val hint = view.hint?.toString()
            if (!hint.isNullOrBlank()) {
                val resolved = resolve(view.context, hint)
                if (resolved != hint) view.hint = resolved
            }
        }
        // Recurses through every descendant.
        if (view is ViewGroup) for (i in 0 until view.childCount) applyToView(view.getChildAt(i))
    }
}
