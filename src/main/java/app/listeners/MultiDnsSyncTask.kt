/*
 * Probes every DNS candidate and merges the results behind the already chosen entry. The merged
 * server list is saved twice, then one panel-update request is posted per candidate that has a
 * non-blank id. Probing and saving run in the caller's coroutine context; only each HTTP post
 * switches to Dispatchers.IO. Every failure is logged and swallowed, so the caller gets neither an
 * exception nor a result.
 */
package app.listeners

import android.content.Context
import android.util.Log
import com.example.unitv.activities.LoginActivity
import com.example.unitv.utils.AuthCandidate
import com.example.unitv.utils.ProbeResult
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.ServerCandidate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Background task: probes all DNS candidates, saves multi-server list and
 * updates the panel.
 */
internal class MultiDnsSyncTask(
    private val dnsList: List<AuthCandidate>,
    private val activity: LoginActivity,
    private val context: Context,
    private val dnsEntry: ProbeResult,
    private val baseUrl: String,
    private val apiUser: String,
    private val apiPassword: String,
) {
    suspend fun run() {
        try {
            val probeResults = ServerAuthManager.probeServers(dnsList)
            // With no probe results nothing is saved or posted, not even dnsEntry on its own.
            if (probeResults.isEmpty()) return

            val unique = mutableListOf<ProbeResult>().apply { add(dnsEntry) }
            for (item in probeResults) {
                if (unique.any { it.candidate.baseUrl == item.candidate.baseUrl }) continue
                unique.add(item)
            }

            // Normalizing after deduplication means two entries that differ only in what
            // normalizeUrl strips both stay in unique but collapse to one URL here; blank results
            // are removed.
            val discoveredBaseUrls = unique
                .map { it.candidate.baseUrl }
                .map { ServerAuthManager.normalizeUrl(it) }
                .filter { it.isNotBlank() }
                .distinct()

            // This store gets the normalized URLs, while saveMultiServers below gets the raw
            // baseUrls of every entry in unique.
            LoginActivity.saveAllBaseUrls(activity, context, discoveredBaseUrls)

            ServerAuthManager.saveMultiServers(
                context,
                unique.map {
                    ServerCandidate(it.candidate.id, it.candidate.name, it.candidate.baseUrl, it.candidate.tag)
                },
            )

            unique.forEach { item ->
                val dnsId = item.candidate.id.trim()
                // Entries with a blank trimmed id are not posted, but they were already included
                // in both saved lists above.
                if (dnsId.isBlank()) return@forEach

                val intakeServerBaseUrl = item.candidate.baseUrl
                val intakePlaylistUrl = LoginActivity.buildPlaylistUrl(
                    intakeServerBaseUrl,
                    baseUrl,
                    apiUser,
                )
                // A blank name falls back to the id, e.g. id "7" becomes "DNS 7".
                val intakePlaylistName = item.candidate.name.takeIf { it.isNotBlank() } ?: ("DNS $dnsId")

                // Posts run one after another with a fresh client each; the 25-second call timeout
                // caps each request, so n candidates can take up to 25n seconds.
                val didUpdatePainel = withContext(Dispatchers.IO) {
                    try {
                        val client = OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .callTimeout(25, TimeUnit.SECONDS)
                            .build()

                        // The same id is sent as both playlist_id and dns_id, and all_base_urls is
                        // added only when the normalized list is non-empty.
                        val payload = JSONObject().apply {
                            put("mac_address", apiPassword)
                            put("playlist_id", dnsId)
                            put("dns_id", dnsId)
                            put("playlist_name", intakePlaylistName)
                            put("playlist_url", intakePlaylistUrl)
                            put("base_url", LoginActivity.extractServerRoot(activity, intakePlaylistUrl))
                            if (discoveredBaseUrls.isNotEmpty()) {
                                put("all_base_urls", JSONArray(discoveredBaseUrls))
                            }
                        }

                        // The whole payload is passed as a string to encodePassword, and its
                        // result becomes the single "data" field of the outer body.
                        val encryptedPayload = LoginActivity.encodePassword(activity, payload.toString())
                        val bodyJson = JSONObject().apply { put("data", encryptedPayload) }

                        val request = Request.Builder()
                            .url(activity.panelUpdateUrl)
                            .post(
                                bodyJson.toString()
                                    .toRequestBody("application/json; charset=utf-8".toMediaType()),
                            )
                            .build()

                        val resp = client.newCall(request).execute()
                        if (!resp.isSuccessful) {
                            Log.e("LoginDebug", "Painel UPDATE HTTP ${resp.code}")
                            return@withContext false
                        }
                        // Success is a substring match on the raw body, so it depends on exact
                        // formatting: {"success":1} passes, {"success": 1} does not.
                        val bodyStr = resp.body?.string().orEmpty()
                        Log.d("LoginDebug", "Painel UPDATE resp=${bodyStr}")
                        bodyStr.contains("\"success\":1") ||
                            bodyStr.contains("\"status\":true")
                    } catch (e: Exception) {
                        Log.e("LoginDebug", "Erro chamando painel UPDATE: ${e.message}", e)
                        false
                    }
                }
                // The result is only logged; a failed post for one candidate does not stop the
                // remaining ones.
                Log.d("LoginDebug", "backgroundSavePlaylistOnPanel[$dnsId]=$didUpdatePainel")
            }
        } catch (e: Exception) {
            // Errors from probing and saving land here; HTTP errors are already caught per
            // candidate inside the loop.
            Log.e("LoginDebug", "Erro no sync multi-DNS em background: ${e.message}", e)
        }
    }
}
