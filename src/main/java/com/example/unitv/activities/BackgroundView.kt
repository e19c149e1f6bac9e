/*
 * Image view that fills its bounds with a background picture loaded by Glide. It takes the
 * picture's URL from a JSON model cached in shared preferences, or else from a fixed fallback
 * path. loadBackgroundImage is posted once from construction and again on each attach. It reads
 * the model, adds a version query parameter, sizes the decode to the screen divided by a low-spec
 * factor, and loads into this view. Detaching cancels and clears the Glide request for this view.
 */
package com.example.unitv.activities

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson

class BackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : AppCompatImageView(context, attrs, 0) {

    /**
     * post runs the first load from the UI thread's message queue rather than inside the
     * constructor.
     */
    init {
        scaleType = ScaleType.CENTER_CROP
        post { loadBackgroundImage() }
    }

    fun loadBackgroundImage() {
        // A missing key, blank JSON or parse failure all give null, so a missing model falls
        // through to the fallback URL below.
        val localModel = runCatching {
            val gson = Gson()
            val prefs = context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
            try {
                val json = prefs.getString("APP_INFO_MODEL", "") ?: ""
                if (json.isNotBlank()) gson.fromJson(json, AppInfoModel::class.java) else null
            } catch (e: Exception) {
                null
            }
        }.getOrNull()
        val version = runCatching { localModel?.brandingVersion }.getOrNull().orEmpty()
        // The remote URL is used only when, after trimming, it starts with "http" in any letter
        // case; anything else selects the fallback.
        val remoteUrl = runCatching { localModel?.backgroundUrl }
            .getOrNull()
            ?.trim()
            ?.takeIf { it.startsWith("http", ignoreCase = true) }

        // Without a branding version the minute count since the epoch is used, e.g. 120000 ms
        // gives "2", so the query changes at most once a minute.
        val safeVersion = version.ifBlank {
            (System.currentTimeMillis() / 60000L).toString()
        }
        // The fallback drops a trailing "api/" from the base and appends img/bg.png, so the image
        // sits beside the api folder.
        val finalUrl = remoteUrl ?: run {
            val baseUrl = "https://panel.example/ibo4/api/"
            val safeBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            val root = if (safeBase.endsWith("api/")) safeBase.removeSuffix("api/") else safeBase
            "${root}img/bg.png"
        }
        // Uses '&' when the URL already has a query and '?' otherwise, so existing parameters stay
        // intact.
        val urlWithVersion = if (finalUrl.contains("?")) "$finalUrl&v=$safeVersion" else "$finalUrl?v=$safeVersion"

        val request = Glide.with(context)
            .load(urlWithVersion)

        val metrics = resources.displayMetrics
        val rawWidth = metrics.widthPixels
        val rawHeight = metrics.heightPixels

        // Glide's override needs positive sizes, so zero or negative metrics are clamped to 1.
        val safeWidth = if (rawWidth > 0) rawWidth else 1
        val safeHeight = if (rawHeight > 0) rawHeight else 1
        val scale = getLowSpecScale(context)
        // For a 1920x1080 screen with scale 2, the decode target is 960x540.
        val targetWidth = maxOf(safeWidth / scale, 1)
        val targetHeight = maxOf(safeHeight / scale, 1)

        // RGB_565, no hardware bitmaps and a still first GIF frame keep the decoded image's memory
        // small.
        val requestOptions = RequestOptions()
            .override(targetWidth, targetHeight)
            .centerInside()
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
            .set(GifOptions.DISABLE_ANIMATION, true)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        request
            .apply(requestOptions)
            .dontAnimate()
            .into(this)
    }

    // Amazon Fire TV devices and low-RAM devices load the background at half resolution.
    private fun getLowSpecScale(context: Context): Int {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        if (manufacturer.equals("Amazon", ignoreCase = true) || model.startsWith("AFT", ignoreCase = true)) {
            return 2
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return if (activityManager != null && activityManager.isLowRamDevice) 2 else 1
    }

    /**
     * Each re-attach queues a fresh load, which picks up any changed preferences.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post { loadBackgroundImage() }
    }

    /**
     * Exceptions from Glide are ignored, so super.onDetachedFromWindow still runs.
     */
    override fun onDetachedFromWindow() {
        try {
            Glide.with(context).clear(this)
        } catch (ignored: Exception) {
        }
        super.onDetachedFromWindow()
    }
}
