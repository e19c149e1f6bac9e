/*
 * WebViewClient serving two hosts chosen by kind. Kind 0, set by the BannerWebView constructor,
 * makes the banner's web view transparent after each page load and keeps every link inside it.
 * Kind 1, set by the CanaisJogosActivity constructor, logs the loaded URL and reapplies the
 * current game filter and its highlights when a page finishes.
 */
package app.listeners;

import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.AppLog;

import com.example.unitv.activities.BannerWebView;
import com.example.unitv.activities.CanaisJogosActivity;

public final class WebPageClient extends WebViewClient {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, a type both hosts satisfy, and cast back to the concrete host in
     * each branch.
     */
    public final KeyEvent.Callback host;

    public WebPageClient(BannerWebView host) {
        this(host, 0);
    }

    public WebPageClient(CanaisJogosActivity host) {
        this(host, 1);
    }

    public WebPageClient(KeyEvent.Callback host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            default: {
                // This branch does not call super; the filter and highlights are reapplied after
                // every finished load, not only the first.
                AppLog.log("WebView carregada: ", url, ((CanaisJogosActivity) this.host).logTag);
                ((CanaisJogosActivity) this.host).applyGameFilter(((CanaisJogosActivity) this.host).currentFilter);
                ((CanaisJogosActivity) this.host).updateFilterHighlights();
                return;
            }
            case 0: 
        }
        super.onPageFinished(webView, url);
        ((BannerWebView) this.host).webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (this.kind) {
            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
            case 0: 
        }
        // Returning false lets the WebView load every requested URL itself instead of handing it
        // to another app.
        return false;
    }
}
