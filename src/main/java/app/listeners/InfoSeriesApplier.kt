/*
 * Hands a possibly null ScreenData result to the series activity's applyDetails when run.
 */
package app.listeners

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.utils.ScreenData

class InfoSeriesApplier(private val activity: InfoSeriesActivity, private val result: ScreenData?) {
    fun run() = activity.applyDetails(result)
}
