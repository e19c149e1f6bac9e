/*
 * Shows a brand logo loaded with Glide. The URL comes from a saved AppInfoModel, or from a
 * built-in panel address if none is usable, with a version parameter added, at a size chosen for
 * the device. Loads are posted from init and onAttachedToWindow, and detaching clears the request.
 */
package com.example.unitv.activities

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson

class LogoView(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageView(context, attrs, 0) {

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        // The load is posted so it runs after construction, and any throwable is swallowed so a
        // failed load cannot crash layout.
        post {
            try {
                loadLogo()
            } catch (e: Throwable) {
                // silencioso
            }
        }
    }

    fun loadLogo() {
        val appInfo = try {
            val gson = Gson()
            val prefs = context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
            val savedData = prefs.getString("APP_INFO_MODEL", "") ?: ""
            // Missing, blank or unparsable JSON all end as null, which falls back to the built-in
            // URL below.
            if (savedData.isNotBlank()) gson.fromJson(savedData, AppInfoModel::class.java) else null
        } catch (e: Throwable) {
            null
        }

        val listUrl = appInfo?.let { runCatching { it.logoUrl }.getOrNull() }?.trim()
        // Only a trimmed value starting with http, in any case, is accepted, so a relative path
        // like img/a.png is rejected.
        val logoUrl = if (!listUrl.isNullOrBlank() && listUrl.startsWith("http", true)) {
            listUrl
        } else {
            val base = "https://panel.example/ibo4/api/".let { if (it.endsWith('/')) it else "$it/" }
            // A base ending in api/ loses that suffix, so .../ibo4/api/ gives
            // .../ibo4/img/logo.png.
            val root = if (base.endsWith("api/")) base.removeSuffix("api/") else base
            "$root" + "img/logo.png"
        }

        val version = appInfo?.let { runCatching { it.brandingVersion }.getOrNull() }?.takeIf { it.isNotBlank() }
            ?: (System.currentTimeMillis() / 60000).toString()
        // An existing query gets &v= appended, so a.png?s=1 becomes a.png?s=1&v=50.
        val logoUrlWithVersion = if (logoUrl.contains("?")) "$logoUrl&v=$version" else "$logoUrl?v=$version"

        val glide = Glide.with(context).load(logoUrlWithVersion)

        val isAmazon = Build.MANUFACTURER?.equals("Amazon", true) == true
        val isFireTv = Build.MODEL?.startsWith("AFT", true) == true
        // The size is 192 px on Amazon or AFT models and on low-RAM devices, 256 px elsewhere, and
        // never below 64.
        val targetSizePx = if (isAmazon || isFireTv) {
            192
        } else {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (am?.isLowRamDevice == true) 192 else 256
        }.coerceAtLeast(64)

        // RGB_565 uses 2 bytes per pixel, so a 256x256 logo takes about 128 KB.
        val requestOptions = RequestOptions()
            .override(targetSizePx, targetSizePx)
            .fitCenter()
            .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
            .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
            .set(GifOptions.DISABLE_ANIMATION, true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        glide.apply(requestOptions).dontAnimate().into(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            try {
                loadLogo()
            } catch (e: Throwable) {
                // silencioso
            }
        }
    }

    override fun onDetachedFromWindow() {
        try {
            // Cancels any pending load when the view leaves the window, and errors are ignored.
            Glide.with(context).clear(this)
        } catch (e: Exception) {
        }
        super.onDetachedFromWindow()
    }
}
