/*
 * Switches the games screen between its "all" and "results" filters on click: mode 0 selects
 * "all", any other mode selects "results". The activity's highlights and game list are then
 * refreshed from currentFilter.
 */
package app.listeners

import android.view.View
import com.example.unitv.activities.CanaisJogosActivity

class FilterClickListener(val activity: CanaisJogosActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Clicking the filter that is already active still repaints the highlights and
                // reapplies the filter, so the list is rebuilt either way.
                if (activity.currentFilter == "all") {
                    activity.updateFilterHighlights()
                    activity.applyGameFilter(activity.currentFilter)
                } else {
                    activity.currentFilter = "all"
                    activity.updateFilterHighlights()
                    activity.applyGameFilter(activity.currentFilter)
                }
            }
            else -> {
                if (activity.currentFilter == "results") {
                    activity.updateFilterHighlights()
                    activity.applyGameFilter(activity.currentFilter)
                } else {
                    activity.currentFilter = "results"
                    activity.updateFilterHighlights()
                    activity.applyGameFilter(activity.currentFilter)
                }
            }
        }
    }
}
