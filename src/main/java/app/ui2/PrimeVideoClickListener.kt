/*
 * Opens a screen for an item tapped in PrimeVideoFragment. Kind 0 is wired to the VOD grid and any
 * other kind to the series list. The payload type must match the kind, or the cast throws
 * ClassCastException.
 */
package app.ui2

import android.content.Intent
import app.log.AppLog
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class PrimeVideoClickListener(val owner: PrimeVideoFragment, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(payload: Any?) {
        val fragment = owner
        when (kind) {
            0 -> {
                val stream = payload as VodStream
                AppLog.log("Clique no conteúdo PrimeVideo (VOD): ", stream.name, "PrimeVideoFragment")
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
                // The player activity receives the name, stream id and container extension as
                // separate extras.
                intent.putExtra("extra_vod_name", stream.name)
                intent.putExtra("extra_vod_id", stream.streamId)
                intent.putExtra("extra_vod_ext", stream.containerExtension)
                fragment.startActivity(intent)
            }

            else -> {
                val series = payload as Series
                AppLog.log("Clique na série PrimeVideo: ", series.name, "PrimeVideoFragment")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                // The whole Series object goes into the intent under the key serie.
                intent.putExtra("serie", series)
                fragment.startActivity(intent)
            }
        }
    }
}
