/*
 * Runs one of three actions on the games activity, picked by mode: it runs a JavaScript string in
 * the games web view, looks up channels by name, or opens the sports schedule for a game payload.
 * GameWebBridge posts instances to the UI thread, so these activity calls run there.
 */
package app.listeners

import android.util.Log
import android.widget.Toast
import com.example.unitv.activities.CanaisJogosActivity

class GameActionRunnable(
    private val activity: CanaisJogosActivity,
    private val value: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.webViewJogos.evaluateJavascript(value, null)
            1 -> {
                val matchingLive = activity.searchChannels(value)
                // An empty search result shows a short toast that names the value, and no dialog
                // opens.
                if (matchingLive.isEmpty()) {
                    Toast.makeText(activity, "Canal não localizado: $value", Toast.LENGTH_SHORT).show()
                } else {
                    activity.showChannelsDialog(value, "Canais encontrados para este jogo", null, matchingLive)
                }
            }
            else -> {
                // Any exception from the schedule dialog is logged and shown as a toast, so it
                // does not propagate out of run.
                try {
                    activity.showSportsSchedule(value)
                } catch (e: Exception) {
                    Log.e(activity.logTag, "Erro ao abrir diálogo do jogo", e)
                    Toast.makeText(activity, "Não foi possível abrir os canais deste jogo.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
