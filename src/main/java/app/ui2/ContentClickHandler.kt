/*
 * Opens a screen for a tapped item from the given fragment. Type 0 treats the item as a VodStream
 * and starts the VOD player with its name, id and container extension as extras. Any other type
 * treats it as a Series and starts the series info screen with the whole object under the serie
 * key.
 */
package app.ui2

import android.content.Intent
import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class ContentClickHandler(private val fragment: GloboplayFragment, private val type: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (type) {
            0 -> {
                // The caller must pair type 0 with VodStream items and other types with Series
                // items, because a null or mismatched item makes these casts throw.
                val stream = item as VodStream
                Log.d("GloboplayFragment", "Clique no conteúdo Globoplay (VOD): ${stream.name}")
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java).apply {
                    putExtra("extra_vod_name", stream.name)
                    putExtra("extra_vod_id", stream.streamId)
                    putExtra("extra_vod_ext", stream.containerExtension)
                }
                fragment.startActivity(intent)
            }
            else -> {
                val serie = item as Series
                Log.d("GloboplayFragment", "Clique na série Globoplay: ${serie.name}")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java).apply {
                    putExtra("serie", serie)
                }
                fragment.startActivity(intent)
            }
        }
    }
}
