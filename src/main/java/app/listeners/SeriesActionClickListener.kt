/*
 * Click handler for the series info screen, with the action picked by mode. Mode 0 toggles the
 * current series in the saved favorites, mode 1 opens the detail screen with the series as an
 * intent extra, and any other mode closes the activity. The toggle reads the stored set, edits a
 * copy, writes it back as JSON, and then flips the activity's flag and refreshes the icon.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.utils.FavoritesStore

class SeriesActionClickListener(
    private val activity: InfoSeriesActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Favorites are keyed by the series id in string form, so add and remove must use
                // the same text.
                val serieIdStr = activity.serie.seriesId.toString()
                if (activity.isFavorite) {
                    activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                        .edit().putString(
                            "favoriteSeries",
                            FavoritesStore.gson.toJson(
                                FavoritesStore.loadFavorites(activity).toMutableSet().apply { remove(serieIdStr) }
                            )
                        ).apply()
                } else {
                    activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                        .edit().putString(
                            "favoriteSeries",
                            FavoritesStore.gson.toJson(
                                FavoritesStore.loadFavorites(activity).toMutableSet().apply { add(serieIdStr) }
                            )
                        ).apply()
                }
                // The flag is flipped only after the stored set is updated, and then the icon is
                // refreshed to match it.
                activity.isFavorite = !activity.isFavorite
                activity.updateFavoriteIcon()
            }
            1 -> {
                activity.startActivity(Intent(activity, SeriesDetalheActivity::class.java).apply {
                    putExtra("serie", activity.serie)
                })
            }
            else -> {
                activity.finish()
            }
        }
    }
}
