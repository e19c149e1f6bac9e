package app.listeners

import android.view.View
import com.example.unitv.activities.EpgGuideActivity

/** Hides the EPG progress bar and reports an empty XMLTV feed. */
internal class EpgEmptyUpdate(
    private val activity: EpgGuideActivity,
) : Runnable {
    override fun run() {
        activity.progressBar.visibility = View.GONE
        // The progress bar is hidden here too, so loading does not appear to continue.
        activity.txtStatus.text = "XMLTV vazio."
    }
}
