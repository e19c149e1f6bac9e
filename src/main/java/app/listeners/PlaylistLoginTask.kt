/*
 * Validates a playlist account against a server's user-info endpoint. If the account is active and
 * unexpired, it downloads the live, VOD and series catalogs and replaces the cached session with
 * them. It then updates SessionStore, the UnitVPrefs preferences and ServerAuthManager before
 * pointing Retrofit at the new base URL. Each check that rejects the account returns false before
 * the cache is cleared, and any exception also yields false.
 */
package app.listeners

import android.content.Context
import android.util.Log
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.SessionStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

class PlaylistLoginTask(
    private val baseUrl: String,
    private val username: String,
    private val password: String,
    private val activity: ChangePlaylistActivity
) {
    suspend operator fun invoke(): Boolean {
        return try {
            val api = RetrofitClient.getApiForUrl(baseUrl)
            val userInfoResponse = api.getUserInfo(username, password)
            if (!userInfoResponse.isSuccessful || userInfoResponse.body() == null) return false

            // The body is read as a raw string first, so blocked-user text and non-JSON replies
            // are rejected before Gson parsing is tried.
            val raw = userInfoResponse.body()!!.string()
            if (raw.contains("User blocked", ignoreCase = true)) return false
            if (!raw.trim().startsWith("{")) return false

            val apiResponse = try {
                Gson().fromJson(raw, UserApiResponse::class.java)
            } catch (e: JsonSyntaxException) {
                return false
            }

            val user = apiResponse.userInfo ?: return false

            // Status must equal Active ignoring case; a null status also fails this check.
            if (!"Active".equals(user.status, ignoreCase = true)) return false

            val expSeconds = user.exp_date
            // exp_date is in seconds and is scaled to milliseconds for Date, so 60 becomes 60000
            // ms; a null expiry skips the check entirely.
            if (expSeconds != null && Date(expSeconds * 1000).before(Date())) return false

            // A catalog response without a body is stored as an empty list; success is not checked
            // here, so a failed request is saved as empty instead of rejecting the login.
            val liveCategories = api.getLiveCategories(username, password).body() ?: emptyList()
            val liveStreams = api.getLiveStreams(username, password).body() ?: emptyList()
            val movieCategories = api.getVodCategories(username, password).body() ?: emptyList()
            val movieStreams = api.getVodStreams(username, password).body() ?: emptyList()
            val series = api.getSeries(username, password).body() ?: emptyList()

            // If the category request fails, categories are rebuilt from the series list
            val seriesCategories = try {
                api.getSeriesCategories(username, password).body() ?: emptyList()
            } catch (e: Exception) {
                // Each distinct categoryId becomes one category with parentId -1, named from its
                // first series or "Categoria <id>" when that name is null; for example, three
                // series in category 5 produce a single category with id 5.
                val grouped = series.groupBy { it.categoryId }
                grouped.map { (catId, seriesList) ->
                    val realName = seriesList.firstOrNull()?.categoryName ?: "Categoria $catId"
                    SeriesCategory(
                        categoryId = catId,
                        categoryName = realName,
                        parentId = -1
                    )
                }
            }

            // The old cache is cleared only after all catalog calls have returned without
            // throwing; each list and the account are then saved in turn.
            ChangePlaylistActivity.clearCache(activity)
            SessionStore.saveUserInfo(activity, user)
            SessionStore.saveLiveCategories(activity, liveCategories)
            SessionStore.saveLiveStreams(activity, liveStreams)
            SessionStore.saveVodCategories(activity, movieCategories)
            SessionStore.saveVodStreams(activity, movieStreams)
            SessionStore.saveSeries(activity, series)
            SessionStore.saveSeriesCategories(activity, seriesCategories)
            SessionStore.saveAccount(
                activity,
                baseUrl = baseUrl,
                username = username
            )

            // The base URL, username and password are stored together with isLoggedIn = true;
            // apply() writes the preferences asynchronously.
            activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", baseUrl)
                .putString("username", username)
                .putString("password", password)
                .putBoolean("isLoggedIn", true)
                .apply()
            ServerAuthManager.savePrimaryUrl(activity, baseUrl)
            // saveMultiServers is called only when the activity holds appInfo; the candidate list
            // is built from that info with baseUrl as the known and primary URL.
            activity.appInfo?.let { info ->
                val candidates = ServerAuthManager.collectCandidates(
                    info,
                    listOf(baseUrl),
                    baseUrl
                )
                ServerAuthManager.saveMultiServers(activity, candidates)
            }
            try {
                // A failure to reconfigure Retrofit is swallowed, so the login still reports true
                // once the data has been saved.
                RetrofitClient.configureRetrofit(baseUrl)
            } catch (e: Exception) {
            }
            true
        } catch (e: Exception) {
            // Any exception, including network errors from the catalog calls, is logged under
            // ChangeIBO and reported as false.
            Log.w("ChangeIBO", "Erro validando e salvando XC: ${e.message}")
            false
        }
    }

}
