/*
 * Fetches a short EPG listing for one live stream and passes it to the player activity, redrawing
 * the EPG views only while the info overlay is showing. An HTTP 403, or any exception other than
 * cancellation, falls back to the activity's XMLTV fetch, and the views refresh only when that
 * fetch returns true. Other HTTP error codes are only logged.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.CancellationException

class EpgLoadTask(
    private val activity: PlayerActivity,
    private val username: String,
    private val password: String,
    private val streamId: Int,
    private val stream: LiveStream
) {
    suspend fun run() {
        try {
            val response = RetrofitClient.apiService.getShortEpg(
                username = username,
                password = password,
                streamId = streamId,
                limit = 4
            )

            if (response.isSuccessful) {
                // A missing body reaches applyEpgListings as null.
                activity.applyEpgListings(response.body()?.epgListings)
                if (activity.isInfoOverlayVisible()) {
                    activity.refreshEpgViews()
                }
            } else {
                val code = response.code()
                Log.w(activity.TAG, "EPG_DEBUG: falha HTTP code=$code")
                if (code == 403) {
                    if (activity.fetchXmltvFallback(username, password, stream)) {
                        if (activity.isInfoOverlayVisible()) {
                            activity.refreshEpgViews()
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; without it the generic catch below
            // would swallow it and start a fallback fetch.
            throw e
        } catch (e: Exception) {
            Log.e(activity.TAG, "EPG_DEBUG: erro ${e.message}")
            // The fallback can throw as well; its exceptions are dropped here, so a second failure
            // does not escape run.
            try {
                if (activity.fetchXmltvFallback(username, password, stream)) {
                    if (activity.isInfoOverlayVisible()) {
                        activity.refreshEpgViews()
                    }
                }
            } catch (_: Exception) {
                // Ignore EPG failures silently.
            }
        }
    }
}
