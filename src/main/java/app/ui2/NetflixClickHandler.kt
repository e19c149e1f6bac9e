/*
 * Turns a click on a catalogue item into navigation, as a function object that takes Any. The
 * constructor's mode picks the branch. With 0 the item is treated as a VodStream, and
 * VodPlayerActivity opens with its name, stream id and container extension as extras. With any
 * other value the item is treated as a Series, and InfoSeriesActivity opens with the whole series
 * under "serie".
 */
package app.ui2

import android.content.Intent
import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class NetflixClickHandler(
    private val fragment: NetflixBrandFragment,
    private val mode: Int
) : (Any) -> Unit {

    override fun invoke(data: Any) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if the item is not a VodStream, and the
                // Series cast below does the same.
                val netflixContent = data as VodStream
                Log.d("NetflixFragment", "Clique no conteúdo Netflix (VOD): ${netflixContent.name}")
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java).apply {
                    putExtra("extra_vod_name", netflixContent.name)
                    putExtra("extra_vod_id", netflixContent.streamId)
                    putExtra("extra_vod_ext", netflixContent.containerExtension)
                }
                fragment.startActivity(intent)
            }
            else -> {
                val serie = data as Series
                Log.d("NetflixFragment", "Clique na série Netflix: ${serie.name}")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java).apply {
                    putExtra("serie", serie)
                }
                fragment.startActivity(intent)
            }
        }
    }

}
