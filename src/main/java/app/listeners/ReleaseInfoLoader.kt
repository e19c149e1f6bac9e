/*
 * Looks up series details through TmdbSupport using the series name and a given release date, then
 * applies them on the main thread.
 */
package app.listeners

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.utils.TmdbSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReleaseInfoLoader(private val activity: InfoSeriesActivity, private val releaseDate: String) {
    suspend fun run() {
        val details = try {
            TmdbSupport.runOnIoDispatcher(activity.serie.name, releaseDate)
        } catch (error: Throwable) { null }
        withContext(Dispatchers.Main) { InfoSeriesApplier(activity, details).run() }
    }
}
