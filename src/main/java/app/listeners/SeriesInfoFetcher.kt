/*
 * Fetches series info from the API, stores it on the activity and shows its details, then looks up
 * extra details through TmdbSupport and hands them to InfoSeriesLoader. The network call runs in
 * the caller's context, and all UI work is switched to the main dispatcher. The second lookup runs
 * even when the first request fails or throws.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.network.ApiService
import com.example.unitv.utils.TmdbSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SeriesInfoFetcher(
    private val service: ApiService,
    private val userToken: String,
    private val profileId: String,
    private val seriesId: Int,
    private val activity: InfoSeriesActivity
) {
    suspend fun run() {
        try {
            val response = service.getSeriesInfo(userToken, profileId, seriesId = seriesId.toString())
            // The progress bar is hidden before the response is checked, so it also goes away on
            // an unsuccessful response.
            withContext(Dispatchers.Main) { ProgressBarHider(activity)(this) }
            if (response.isSuccessful && response.body() != null) {
                activity.seriesInfo = response.body()
                response.body()?.info?.let { seriesInfo ->
                    withContext(Dispatchers.Main) { SeriesDetailsLoader(activity, seriesInfo)(this) }
                }
            }
        } catch (e: Exception) {
            // Only Exception is caught here, so an Error thrown by the request propagates and
            // skips the lookup below.
            Log.e("InfoSeriesActivity", "Falha: ${e.message}")
            withContext(Dispatchers.Main) { InfoSeriesProgressHider(activity)(this) }
        }
        // Prefer the fetched release date, then the one of the series passed in
        val releaseDate = activity.seriesInfo?.info?.releaseDate ?: activity.serie.releaseDate ?: ""
        // Throwable is caught here, so a failed lookup still reaches InfoSeriesLoader, with null
        // details.
        val details = try {
            TmdbSupport.runOnIoDispatcher(activity.serie.name, releaseDate)
        } catch (error: Throwable) { null }
        withContext(Dispatchers.Main) { InfoSeriesLoader(activity, details)(this) }
    }
}
