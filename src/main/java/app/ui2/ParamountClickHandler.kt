/*
 * Acts as the click callback for both adapters on the Paramount screen, turning a tapped item into
 * an activity launch. The kind number picks the path. Kind 0 treats the item as a VodStream and
 * opens the player with its name, id and container extension. Any other value treats it as a
 * Series and opens its info screen. An item of the other type throws ClassCastException from the
 * cast.
 */
package app.ui2

import android.content.Intent
import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class ParamountClickHandler(
    private val fragment: ParamountFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            0 -> { val vodContent = item as VodStream
                Log.d("ParamountFragment", "Clique no conteúdo Paramount (VOD): ${vodContent.name}")
                // The extra keys must match what VodPlayerActivity reads. These are the same keys
                // NetflixBrandFragment sends.
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", vodContent.name)
                intent.putExtra("extra_vod_id", vodContent.streamId)
                intent.putExtra("extra_vod_ext", vodContent.containerExtension)
                fragment.startActivity(intent) }

            else -> { val serie = item as Series
                Log.d("ParamountFragment", "Clique na série Paramount: ${serie.name}")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                // The whole Series object is put into the intent, which needs Series to be
                // Serializable or Parcelable.
                intent.putExtra("serie", serie)
                fragment.startActivity(intent) }
        }
    }
}
