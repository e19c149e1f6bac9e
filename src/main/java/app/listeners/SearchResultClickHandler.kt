package app.listeners

import android.content.Intent
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ParentalControl

/**
 * Result-tap handler for [SearchActivity]: kind 0 opens a movie (asking for the
 * PIN first when the title is flagged), any other kind opens the series detail screen.
 */
internal class SearchResultClickHandler(
    private val activity: SearchActivity,
    private val kind: Int,
) : (Any) -> Unit {
    /**
     * The payload must match the kind; a wrong type throws ClassCastException from the cast.
     */
    override fun invoke(payload: Any) {
        when (kind) {
            0 -> {
                val vod = payload as VodStream
                if (ParentalControl.isAdultName(vod.name)) {
                    // Flagged movies open only from the PIN callback; other titles open directly.
                    ParentalControl.promptPin(activity) { allowed -> if (allowed) activity.openVodPlayer(vod) }
                } else {
                    activity.openVodPlayer(vod)
                }
            }
            else -> {
                val serie = payload as Series
                val intent = Intent(activity, SeriesDetalheActivity::class.java)
                // The series travels as an intent extra, so Series must be storable in an Intent.
                intent.putExtra("serie", serie)
                activity.startActivity(intent)
            }
        }
    }
}
