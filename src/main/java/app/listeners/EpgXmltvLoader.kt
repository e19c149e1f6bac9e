/*
 * Downloads an XMLTV guide with the stored credentials, parses it into a per-channel map and hands
 * that map to the guide screen, as a suspend function. The request and the parsing run on the
 * caller's dispatcher, and every UI change is switched to Dispatchers.Main. An HTTP error, a blank
 * body or any thrown exception each ends in a main-thread status update instead of a cache update.
 */
package app.listeners

import android.view.View
import android.widget.Toast
import com.example.unitv.activities.EpgGuideActivity
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.EpgParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgXmltvLoader(
    private val baseUrl: String?,
    private val username: String?,
    private val password: String?,
    private val activity: EpgGuideActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The client is configured with baseUrl before apiService is read, so the request goes
            // to this server; null credentials are sent as empty strings.
            RetrofitClient.configureRetrofit(baseUrl)
            val api = RetrofitClient.apiService
            val response = api.getXmltv(username.orEmpty(), password.orEmpty())

            if (!response.isSuccessful) {
                withContext(Dispatchers.Main) { EpgLoadFailedUpdate(activity, response).run() }
                return
            }

            val xml = try {
                // A failure while reading the body is treated like an empty body and leads to the
                // empty-guide update below.
                response.body()?.string().orEmpty()
            } catch (e: Exception) {
                ""
            }

            if (xml.isBlank()) {
                withContext(Dispatchers.Main) { EpgEmptyUpdate(activity).run() }
                return
            }

            val epgByChannel = EpgParser.parseGuide(xml)

            // Main
            withContext(Dispatchers.Main) {
                // The cache is assigned before selectChannel runs, so the new guide is already in
                // place when the first group is selected. With no groups, nothing is selected.
                activity.epgCache = epgByChannel
                activity.progressBar.visibility = View.GONE
                activity.txtStatus.text = "Programação carregada para consulta."
                activity.channelGroups.firstOrNull()?.let { group ->
                    activity.selectChannel(group)
                }
            }
        } catch (e: Exception) {
            // Main
            withContext(Dispatchers.Main) {
                activity.progressBar.visibility = View.GONE
                activity.txtStatus.text = "Erro ao carregar programação."
                Toast.makeText(activity, "Erro ao carregar XMLTV", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
