/*
 * Handles a click in StarFragment lists by kind: 0 expects a CategoryItem and shows its VOD or
 * series category in the fragment, 1 expects a VodStream and starts VodPlayerActivity, and any
 * other value expects a Series and starts InfoSeriesActivity.
 */
package app.ui2

import android.content.Intent
import android.util.Log
import app.adapters.CategoryItem
import app.log.AppLog
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class StarItemClickHandler(
    val  kind    :  Int  ,
  val  fragment:StarFragment

) : ((Any?) -> Unit) {

    override fun invoke( payload:Any?) {
        when (kind) {
            0 -> {

      // Each branch casts the payload without a check, so pairing a kind with the wrong payload
      // type throws ClassCastException.
      val item = payload as CategoryItem

                if (item is VodCatItem) {
                    val cat = item.cat

                    Log.d("StarFragment", "Categoria VOD selecionada: ${cat.categoryName} (ID: ${cat.categoryId})")

                    (fragment.showVodCategory(cat))

                } else if (item is SeriesCategoryItem) {
                    val cat = item.cat
                    Log.d("StarFragment", "Categoria SERIES selecionada: ${cat.categoryName} (ID: ${cat.categoryId})")

                   fragment.showSeriesCategory(cat)

                } else {
                    // Other CategoryItem subtypes are only logged.
                    Log.w("StarFragment", "Categoria selecionada desconhecida: ${item.categoryName}")
                }
            }

            1 -> {
                val stream = payload as VodStream
                AppLog.log("Clique no conte\u00fado Star (VOD): ", stream.name, "StarFragment")
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
                // Name, stream id and container extension go as separate extras, and the receiving
                // activity must read them by these exact key strings.
                intent.putExtra("extra_vod_name", stream.name)
                intent.putExtra("extra_vod_id", stream.streamId)
                intent.putExtra("extra_vod_ext", stream.containerExtension)
                fragment.startActivity(intent)
            }

            else -> {
                val series = payload as Series
                AppLog.log("Clique na s\u00e9rie Star: ", series.name, "StarFragment")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                // The whole Series goes in one extra, so it must be Parcelable or Serializable.
                intent.putExtra("serie", series)
                fragment.startActivity(intent)
            }
        }
            }

}
