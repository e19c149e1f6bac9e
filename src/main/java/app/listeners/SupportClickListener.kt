/*
 * Click handler for the playlist-change screen, with the action picked by mode. Mode 0 calls
 * registerDevice again, mode 1 moves to the login screen and closes this one, and other modes open
 * a WhatsApp support chat. User messages go through DispatchTask on the UI thread.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.tasks.DispatchTask

class SupportClickListener(
    private val activity: ChangePlaylistActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Mode 0 asks the panel again on the IO dispatcher within the activity lifecycle.
                activity.lifecycleScope.launch(Dispatchers.IO) { ChangePlaylistActivity.registerDevice(activity, true) }
            }
            1 -> {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                activity.finish()
            }
            else -> {
                // Reading the phone is wrapped on its own, so a failure here leaves wa null, and
                // that null is then passed to extractDigits.
                val wa = try {
                    activity.appInfo?.whatsapp_phone
                } catch (e: Exception) {
                    null
                }
                try {
                    val phone = ChangePlaylistActivity.extractDigits(wa)
                    // A blank digit string, for example from a missing phone, shows a message and
                    // no link is opened.
                    if (phone.isBlank()) {
                        activity.runOnUiThread(DispatchTask(13, activity, "WhatsApp não configurado no painel."))
                    } else {
                        // The greeting is URL-encoded so that its spaces and punctuation survive
                        // as the text query parameter.
                        val msg = URLEncoder.encode("Olá, preciso de suporte.", "UTF-8")
                        val url = "https://api.whatsapp.com/send?phone=$phone&text=$msg"
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } catch (e: Exception) {
                    Log.e("ChangeActivity", "Erro ao abrir WhatsApp: ${e.message}")
                    activity.runOnUiThread(DispatchTask(13, activity, "Não foi possível abrir o WhatsApp."))
                }
            }
        }
    }
}
