/*
 * Retries fetching the live-stream list from the error screen, and on success stores it and
 * returns to the main activity. It first queries the given baseUrl. If that is blank, throws, or
 * gives a failed or empty response, it asks ServerAuthManager for an alternative server and
 * retries there. Both requests use the shared RetrofitClient, so configureRetrofit has to run
 * before each getLiveStreams call.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.SessionStore
import com.google.gson.Gson

class ReconnectLiveStreams(
    private val baseUrl: String?,
    private val username: String,
    private val password: String,
    private val errorActivity: ErrorActivity
) {
    suspend operator fun invoke() {
        try {
            var liveStreamsResponse = try {
                if (baseUrl.isNullOrBlank()) {
                    null
                } else {
                    RetrofitClient.configureRetrofit(baseUrl)
                    RetrofitClient.apiService.getLiveStreams(username, password)
                }
            } catch (e: Exception) {
                null
            }

            // Sem lista no servidor atual: procura um servidor alternativo
            if (liveStreamsResponse == null || !liveStreamsResponse.isSuccessful || liveStreamsResponse.body()?.isNotEmpty() != true) {
                val gson = Gson()
                val prefs = errorActivity.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                // Missing, blank or unparseable cached JSON becomes a null model, which is still
                // passed to findAndConnect.
                val appInfo = try {
                    val json = prefs.getString("APP_INFO_MODEL", "") ?: ""
                    if (json.isNotBlank()) gson.fromJson(json, AppInfoModel::class.java) else null
                } catch (e: Exception) {
                    null
                }

                val discovery = ServerAuthManager.findAndConnect(
                    context = errorActivity,
                    primaryUsername = username,
                    primaryPassword = password,
                    model = appInfo,
                    primaryBaseUrl = baseUrl
                )

                // When no server is found, the response stays the failed first attempt and the
                // not-available toast follows. An exception from the retry is caught by the outer
                // handler.
                discovery?.let { result ->
                    RetrofitClient.configureRetrofit(result.candidate.url)
                    liveStreamsResponse = RetrofitClient.apiService.getLiveStreams(username, password)
                    Toast.makeText(errorActivity, "Servidor alternativo conectado.", Toast.LENGTH_SHORT).show()
                }
            }

            // Only a successful, non-empty body is saved. finish removes the error screen so Back
            // does not return to it.
            if (liveStreamsResponse?.isSuccessful == true && liveStreamsResponse?.body()?.isNotEmpty() == true) {
                SessionStore.saveLiveStreams(errorActivity, liveStreamsResponse?.body()!!)
                errorActivity.startActivity(Intent(errorActivity, MainActivity::class.java))
                errorActivity.finish()
            } else {
                Toast.makeText(errorActivity, "Sua lista ainda não está disponível.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any other exception, such as from findAndConnect or saving, ends in a toast with its
            // message.
            Toast.makeText(errorActivity, "Erro ao tentar reconectar: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
