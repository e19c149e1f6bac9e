/*
 * Exposes two JavaScript-callable methods. Each posts a GameActionRunnable to the UI thread, with
 * mode 2 for openGame and mode 1 for play.
 */
package app.listeners

import android.webkit.JavascriptInterface
import com.example.unitv.activities.CanaisJogosActivity

class GameWebBridge(private val activity: CanaisJogosActivity) {

    @JavascriptInterface
    fun openGame(gameJson: String) {
        activity.runOnUiThread(GameActionRunnable(activity, gameJson, 2))
    }

    @JavascriptInterface
    fun play(nomeDoCanal: String) {
        activity.runOnUiThread(GameActionRunnable(activity, nomeDoCanal, 1))
    }
}
