/*
 * A WebView used only to display a remote QR page. It cannot take focus, clicks or accessibility
 * focus, and it runs with JavaScript and DOM storage enabled. It loads its page once, after it is
 * first attached to a window.
 */
package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.listeners.QrWebViewClient

class QRCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : WebView(context, attrs) {

    /**
     * Set on the first attach and never cleared, so detaching and reattaching the view does not
     * reload the page.
     */
    var qrLoadScheduled = false

    init {
        // desativa foco, clique e acessibilidade da view
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = false
        isLongClickable = false
        isEnabled = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true

            // sem zoom
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

            // Every load bypasses the cache, so a fresh page is fetched each time.
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setTextZoom(100)
        }

        webChromeClient = WebChromeClient()
        webViewClient = QrWebViewClient()

        setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // carrega só depois que a view estiver anexada à janela
        if (!qrLoadScheduled) {
            qrLoadScheduled = true
            // Posting defers the load to a later pass of the UI thread's message queue. Any error
            // is caught and logged rather than thrown.
            post {
                try {
                    val url = qrUrl
                    Log.d("QRCodeView", "Carregando QR: $url")
                    loadUrl(url)
                } catch (t: Throwable) {
                    Log.e("QRCodeView", "Falha ao carregar QR no WebView: ${t.message}", t)
                }
            }
        }
    }

    /**
     * Monta a URL do qr.php a partir da base da API, garantindo a barra final.
     */
    private val qrUrl: String
        get() {
            val b = "https://panel.example/ibo4/api/"
            // A slash is added only when the base lacks one, so a base ending in api gives
            // api/qr.php.
            return (if (b.last() != '/') "$b/" else b) + "qr.php"
        }
}
