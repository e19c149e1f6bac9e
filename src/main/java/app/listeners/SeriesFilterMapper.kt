/*
 * Function over a Series whose mode picks its use. Mode 0 returns whether it is a different title
 * with a non-blank name, and other modes open its info screen in place of the current one.
 */
package app.listeners

import android.content.Intent
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series

class SeriesFilterMapper(
    private val activity: InfoSeriesActivity,
    private val mode: Int
) : (Series) -> Any {
    override fun invoke(series: Series): Any {
        return when (mode) {
            0 -> {
                series.seriesId != activity.serie.seriesId && !series.name.isBlank()
            }
            else -> {
                // Ids of zero or below open nothing.
                if (series.seriesId > 0) {
                    activity.startActivity(Intent(activity, InfoSeriesActivity::class.java).apply {
                        putExtra("serie", series)
                    })
                    activity.finish()
                }
                Unit
            }
        }
    }
}
