/*
 * Builds the API service and fetches the movie's VOD info, both on the IO dispatcher. It then
 * hides the progress bar and applies the response body on success. On an HTTP error or an
 * exception, it replaces a placeholder description with an error message instead.
 */
package app.listeners

import android.util.Log
import android.view.View
import com.example.unitv.activities.FilmeDetalhesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

/**
 * Loads VOD details for activity.movieId; stream details are always fetched afterwards, on
 * success, HTTP error or exception, but not once the load is cancelled.
 */
class VodDetailsLoader(
    private val activity: FilmeDetalhesActivity,
    private val baseUrl: String,
    private val username: String,
    private val password: String
) {

    suspend operator fun invoke() {
        try {
            val api = withContext(Dispatchers.IO) {
                CreateApiServiceCoroutine(activity, baseUrl)()
            }

            val response = withContext(Dispatchers.IO) {
                api.getVodInfo(
                    user = username,
                    pass = password,
                    vodId = activity.movieId
                )
            }

            // The bar is hidden before branching, so it clears on an HTTP error as well as on
            // success.
            activity.progressBar.visibility = View.GONE

            if (response.isSuccessful) {
                val info = response.body()
                activity.applyVodInfo(info)
            } else {
                val current = activity.txtDescription.text?.toString()
                // isPlaceholderText is an extension in the activity's scope, reached through
                // with(activity); a description that is not a placeholder is left unchanged.
                if (with(activity) { current.isPlaceholderText() }) {
                    activity.txtDescription.text = "Não foi possível carregar os detalhes completos."
                }
            }

            activity.fetchStreamDetails()

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, rather than falling into the
            // generic handler and still fetching stream details.
            throw e
        } catch (e: Throwable) {
            activity.progressBar.visibility = View.GONE
            val current = activity.txtDescription.text?.toString()
            if (with(activity) { current.isPlaceholderText() }) {
                activity.txtDescription.text = "Erro ao carregar dados."
            }
            Log.e("FilmeDetalhes", "Erro get_vod_info: ${e.message}")
            activity.fetchStreamDetails()
        }
    }
}
