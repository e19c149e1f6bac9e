/*
 * After a short delay, fetches the plot for one stream and writes it into the hero description,
 * caching successful results by stream id. The stored username, password and base URL configure
 * the client first. The currentHeroId check is repeated before each write, so the result for a
 * stream no longer shown is dropped.
 */
package app.listeners

import android.content.Context
import com.example.unitv.activities.MainActivity
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SynopsisLoader(private val activity: MainActivity, private val streamId: Int) {
    suspend fun load() {
        // After the 250 ms wait, the load stops here if another stream has become the hero.
        delay(250)

        if (activity.currentHeroId != streamId) return

        val creds = try {
            val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            val u = prefs.getString("username", "") ?: ""
            val p = prefs.getString("password", "") ?: ""
            val b = prefs.getString("baseUrl", null)

            // All three values must be present; otherwise creds is null and the fallback text is
            // shown.
            if (!u.isBlank() && !p.isBlank() && !b.isNullOrBlank()) {
                RetrofitClient.configureRetrofit(b)
                Triple(u, p, b)
            } else null
        } catch (e: Exception) {
            null
        }

        if (creds == null) {
            if (activity.currentHeroId == streamId) activity.heroTxtDesc.text = "Sinopse indisponível."
            return
        }

        val (u, p, _) = creds

        runCatching {
            val resp = withContext(Dispatchers.IO) {
                RetrofitClient.apiService.getVodInfo(
                    user = u,
                    pass = p,
                    vodId = streamId
                )
            }

            // This return exits load itself, because runCatching's block is inline.
            if (activity.currentHeroId != streamId) return

            if (resp.isSuccessful) {
                val plot = resp.body()?.info?.plot?.trim().orEmpty()
                // An empty plot, or the literal text "null" in any letter case, becomes the
                // fallback message; only a successful response is cached.
                val finalPlot = plot.ifEmpty { "Sinopse não disponível." }.let {
                    if (it.equals("null", ignoreCase = true)) "Sinopse não disponível." else it
                }
                activity.synopsisCache[streamId] = finalPlot
                activity.heroTxtDesc.text = finalPlot
            } else {
                activity.heroTxtDesc.text = "Sinopse não disponível."
            }
        }.onFailure {
            if (activity.currentHeroId == streamId) activity.heroTxtDesc.text = "Sinopse não disponível."
        }
    }
}
