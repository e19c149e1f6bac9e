package app.listeners

import android.view.View
import com.example.unitv.activities.EpgGuideActivity
import retrofit2.Response

/** Hides the EPG progress bar and shows the HTTP code of the failed XMLTV load. */
internal class EpgLoadFailedUpdate(
    private val activity: EpgGuideActivity,
    private val response: Response<*>,
) : Runnable {
    override fun run() {
        activity.progressBar.visibility = View.GONE
        // Shows the HTTP status code, e.g. "(404)", so the cause of the failure is visible.
        activity.txtStatus.text = "Falha ao carregar XMLTV (${response.code()})"
    }
}
