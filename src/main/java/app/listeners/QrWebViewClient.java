package app.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.AppLog;

/**
 * WebViewClient that logs when the QR code page finishes loading.
 */
public final class QrWebViewClient extends WebViewClient {

    /**
     * Logs only when the page finishes; load errors are not reported here, so a failed QR page may
     * still log this line.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLog.log("QR carregado com sucesso: ", url, "QRCodeView");
    }
}
