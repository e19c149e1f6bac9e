/*
 * Records a successful login in several places from a single run() call. The fetched user info,
 * stream lists and category lists go to SessionStore and are mirrored into SessionState fields.
 * The server URL, username, password and a logged-in flag go into the UnitVPrefs preferences.
 * RetrofitClient is pointed at the server URL last.
 */
package app.listeners

import android.content.Context
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.UserInfo
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore

/**
 * Runnable that persists the successful-login session state.
 */
internal class LoginSessionSaveTask(
    private val activity: LoginActivity,
    private val userInfo: UserInfo,
    private val liveStreams: List<Any>,
    private val vodStreams: List<Any>,
    private val seriesList: List<Any>,
    private val liveCategories: List<Any>,
    private val vodCategories: List<Any>,
    private val seriesCategories: List<Any>,
    private val baseUrl: String,
    private val username: String,
    private val password: String,
) : Runnable {
    override fun run() {
        SessionStore.saveUserInfo(activity, userInfo)
        SessionStore.saveLiveStreams(activity, liveStreams)
        SessionStore.saveVodStreams(activity, vodStreams)
        SessionStore.saveSeriesList(activity, seriesList)
        SessionStore.saveLiveCategories(activity, liveCategories)
        SessionStore.saveVodCategories(activity, vodCategories)
        SessionStore.saveSeriesCategories(activity, seriesCategories)
        // Only the URL and username reach SessionStore here; the password is written solely to the
        // preferences block below.
        SessionStore.saveCredentials(activity, baseUrl, username)
        SessionState.currentUser = userInfo
        SessionState.watchlist = liveStreams
        SessionState.history = vodStreams
        SessionState.continueWatching = seriesList
        SessionState.favorites = liveCategories
        SessionState.downloads = vodCategories
        SessionState.recentSearches = seriesCategories
        // Any exception from init is swallowed, so the preference write and Retrofit setup below
        // still run when init fails.
        try {
            SessionState.init(activity)
        } catch (e: Exception) {
        }
        activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit().apply {
            putString("baseUrl", baseUrl)
            putString("username", username)
            putString("password", password)
            putBoolean("isLoggedIn", true)
            // apply() updates the in-memory preferences at once but writes to disk in the
            // background, so the values may not be persisted yet when configureRetrofit runs.
            apply()
        }
        RetrofitClient.configureRetrofit(baseUrl)
    }
}
