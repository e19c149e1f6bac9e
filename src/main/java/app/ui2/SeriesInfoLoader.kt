/*
 * Requests series info, stores it on the fragment and refreshes the details on the main
 * dispatcher, or shows an error toast there on failure.
 */
package app.ui2

import com.example.unitv.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SeriesInfoLoader(private val service: ApiService, private val username: String, private val password: String, private val seriesId: Int, private val owner: SeriesDetailFragment) {
    suspend fun run() {
        try {
            val res = this.service.getSeriesInfo(this.username, this.password, seriesId = this.seriesId.toString())
            // A successful response with a null body counts as a failure.
            if (!res.isSuccessful() || res.body() == null) {
                withContext(Dispatchers.Main) {
                    SeriesErrorToast(owner).run()
                }
                return
            }
            // This is assigned before switching to Main because SeriesDetailsUpdater reads it back
            // from the fragment.
            owner.seriesInfo = res.body()
            withContext(Dispatchers.Main) {
                SeriesDetailsUpdater(owner).run()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                SeriesConnectionErrorToast(e, owner).run()
            }
        }
    }
}
