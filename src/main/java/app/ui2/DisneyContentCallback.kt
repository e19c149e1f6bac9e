/*
 * Click handlers for the Disney fragment's content rows. Each getter builds a fresh lambda that
 * logs the click and starts an activity for the item. A VOD item is sent to VodPlayerActivity as
 * three separate extras: name, stream id and container extension. A series is sent to
 * InfoSeriesActivity as the whole Series object under "serie".
 */
package app.ui2

import android.content.Intent
import app.log.AppLog
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

// ====== CALLBACKS DE CLIQUE ======
val DisneyFragment.onVodContentClick: (VodStream) -> Unit
    get() = { item ->
        AppLog.log("Clique no conteúdo Disney (VOD): ", item.name, "DisneyFragment")
        startActivity(Intent(requireContext(), VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", item.name)
            putExtra("extra_vod_id", item.streamId)
            putExtra("extra_vod_ext", item.containerExtension)
        })
    }
val DisneyFragment.onSeriesContentClick: (Series) -> Unit
    get() = { item ->
        AppLog.log("Clique na série Disney: ", item.name, "DisneyFragment")
        startActivity(Intent(requireContext(), InfoSeriesActivity::class.java).apply {
            putExtra("serie", item)
        })
    }
