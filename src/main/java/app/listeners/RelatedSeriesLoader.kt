/*
 * Builds the related-series list with SeriesRelatedLoader on Dispatchers.Default, then returns to
 * the calling context to fill the activity's adapter. The title and recycler are shown only when
 * the list is non-empty.
 */
package app.listeners

import android.view.View
import com.example.unitv.activities.InfoSeriesActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RelatedSeriesLoader(private val activity: InfoSeriesActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val list = withContext(Dispatchers.Default) { SeriesRelatedLoader(activity).load() }

        // The screen may have been closed while the list was loading
        if (activity.isFinishing() || activity.isDestroyed()) {
            return
        }

        val adapter = activity.relatedSeriesAdapter
        adapter.items = list
        adapter.notifyDataSetChanged()

        // An empty list hides both the heading and the recycler, so no blank section stays on
        // screen.
        val isEmpty = list.isEmpty()
        val title = activity.txtRelatedSeries
        title.setVisibility(if (isEmpty) View.GONE else View.VISIBLE)
        val recycler = activity.recyclerRelatedSeries
        recycler.setVisibility(if (isEmpty) View.GONE else View.VISIBLE)
    }
}
