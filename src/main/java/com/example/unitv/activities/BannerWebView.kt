/*
 * LinearLayout holding one transparent WebView that shows a banner page, by default backdrop.php
 * under a fixed base path. reloadUrl builds every load by adding a timestamp query parameter.
 * setCustomUrl replaces the target page and reloads at once. When detached, the page is stopped,
 * swapped for about:blank and paused. When attached again, that blank URL is what triggers the
 * resume and reload.
 */
package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import app.listeners.MoveTouchListener
import app.listeners.WebPageClient
import app.log.AppLog

class BannerWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs, 0) {

    @JvmField
    val webView: WebView
    /**
     * Mutable target page; a missing trailing slash on the base is added before backdrop.php is
     * appended.
     */
    private var url = run {
        val baseUrl = "https://panel.example/ibo4/api/"
        (if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/") + "backdrop.php"
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(android.graphics.Color.TRANSPARENT)

        webView = WebView(context)
        addView(webView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // --- CONFIGURAÇÃO VISUAL ---
        webView.isFocusable = false
        // With both focus flags off the WebView never takes focus or clicks, and raw touches go to
        // MoveTouchListener instead.
        webView.isFocusableInTouchMode = false
        webView.isClickable = false
        webView.setOnTouchListener(MoveTouchListener())
        webView.overScrollMode = View.OVER_SCROLL_NEVER

        val settings = webView.settings
        // JavaScript, DOM storage and database storage are enabled for the banner page's scripts.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // A wide viewport with overview mode zooms the page out to fit the view's width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // User Agent de navegador desktop
        settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"

        settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Client
        webView.webViewClient = WebPageClient(this)
        // Scroll bars are hidden because the banner is not meant to be scrolled.
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        reloadUrl()
    }

    fun reloadUrl() {
        // A millisecond timestamp in the t parameter makes each load's URL unique, e.g. page?a=1
        // becomes page?a=1&t=<millis>.
        val t = System.currentTimeMillis()
        val finalUrl = if (url.contains("?")) "$url&t=$t" else "$url?t=$t"

        AppLog.log("Carregando Página: ", finalUrl, "BannerWebView")
        webView.loadUrl(finalUrl)
    }

    /**
     * Teardown errors are swallowed, so super.onDetachedFromWindow always runs.
     */
    override fun onDetachedFromWindow() {
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.onPause()
        } catch (ignored: Exception) {}
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach: the paused blank page gives way to the banner.
        if (webView.url == "about:blank") {
            webView.onResume()
            reloadUrl()
        }
    }

    /**
     * The new URL is also used by later reloads, including the one on re-attach.
     */
    fun setCustomUrl(url: String) {
        this.url = url
        reloadUrl()
    }
}
