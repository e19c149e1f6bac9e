/*
 * Fills the home screen from SessionState. The movie and series items are built off the main
 * thread, and the activity's update steps then run in order, ending with hiding the initial
 * overlay.
 */
package app.listeners

import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadHomeCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke() {
        // Building the items runs on Dispatchers.Default. The calls after withContext run back on
        // the caller's dispatcher.
        val cached = withContext(Dispatchers.Default) {
            val movieItems = activity.buildMovieItems(SessionState.favorites)
            val seriesItems = activity.buildSeriesItems(SessionState.downloads)
            movieItems to seriesItems
        }
        val (movieItems, seriesItems) = cached
        activity.channelGuideViewModel.onContentLoaded()
        activity.updateExpiryDate()
        activity.populateRecyclers(movieItems, seriesItems)
        activity.refreshFavorites()
        activity.refreshFeatured(false)
        activity.hideInitialOverlay()
    }
}
