package app.listeners

import android.content.Context
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ServerAuthManager
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the whole account sync in sequence: credentials check, user-info request, server fallback,
 * the three catalogue fetches, saving, merging and showing the result. DelayedRefreshCoroutine runs
 * in the finally block on every exit path, including the early returns.
 */
suspend fun MainActivity.syncAccount(
    forceServerFetch: Boolean,
    showRefresh: Boolean,
) {
    // The try wraps every step, so any unguarded call that throws ends in the catch below. That
    // covers the retry, the three catalogue fetches, the user-info parse, the save and the merge.
    // Only the first user-info call and the stored model parse turn their exceptions into null.
    try {


            val prefs = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)

            val username = prefs.getString("username", "") ?: ""
            val password = prefs.getString("password", "") ?: ""
            // Unlike username and password, baseUrl keeps null as its default. The isNullOrEmpty
            // check at the next condition lets the compiler treat it as a non-null String
            // afterwards.
            val baseUrl  = prefs.getString("baseUrl", null)

            // Missing keys come back as empty strings, so a partly saved login fails this check
            // and no request is sent.
            if (username.isEmpty() || password.isEmpty() || baseUrl.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    ShowNoDataToastLambda(this@syncAccount)()
                }
                return
            }

            // ==============================
            // INFO CARGA
            // ==============================
            withContext(Dispatchers.Main) {
                ShowValidatingLambda(this@syncAccount, forceServerFetch, showRefresh)()
            }

            // ==============================
            // PING API
            // ==============================
            RetrofitClient.configureRetrofit(baseUrl)

            // A thrown exception, such as no connection, becomes null here so it reaches the
            // server fallback instead of the catch. An HTTP error or an empty body reaches the
            // same branch through the checks that follow.
            var userResponse = try {
                RetrofitClient.apiService.getUserInfo(username, password)
            } catch (e: Exception) {
                null
            }

            if (userResponse == null ||
                !userResponse.isSuccessful ||
                userResponse.body() == null
            ) {

                // ==============================
                // INFO SERVIDOR NUEVO
                // ==============================
                withContext(Dispatchers.Main) {
                    ShowBackupMessageLambda(this@syncAccount, forceServerFetch)()
                }

                // ==============================
                // DETECTAR SERVIDOR NUEVO
                // ==============================
                val gson = Gson()
                val panelPrefs = getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                // A blank stored value or any Gson parse failure gives a null model, which is
                // still passed on to findAndConnect.
                val modelJson: AppInfoModel? = try {
                    val json =
                        panelPrefs.getString("APP_INFO_MODEL", "") ?: ""

                    if (!json.isBlank()) {
                        gson.fromJson(
                            json,
                            AppInfoModel::class.java
                        )
                    } else null
                } catch (e: Exception) {
                    null
                }

                // A null result leaves userResponse as the failed response, so the later check
                // returns without a retry.
                val server = ServerAuthManager.findAndConnect(
                    context = this,
                    primaryUsername = username,
                    primaryPassword = password,
                    model = modelJson,
                    primaryBaseUrl = baseUrl
                )

                if (server != null) {
                    // Only the found candidate's URL is taken; every later request still uses the
                    // primary username and password.
                    val newBaseUrl = server.candidate.url

                    withContext(Dispatchers.Main) {
                        ShowBackupFoundLambda(this@syncAccount, forceServerFetch, showRefresh)()
                    }

                    RetrofitClient.configureRetrofit(newBaseUrl)

                    // This retry is not wrapped in its own try, so if it throws, the outer catch
                    // calls RefreshFailedCoroutine instead of returning quietly.
                    userResponse = RetrofitClient.apiService.getUserInfo(username, password)
                }
            }

            // This check is reached after a good first call and after the fallback alike. A
            // response that still failed returns quietly, so RefreshFailedCoroutine is not called
            // and only the finally block runs.
            if (userResponse == null ||
                !userResponse.isSuccessful ||
                userResponse.body() == null
            ) {
                return
            }

            // The raw body is read as a string and parsed with Gson. A missing userInfo field
            // returns quietly, while malformed JSON throws into the catch. The !! relies on the
            // body() check just above.
            val userInfo = Gson().fromJson(
                userResponse.body()!!.string(),
                UserApiResponse::class.java
            ).userInfo ?: return

            // ==============================
            // USER INFO OK
            // ==============================
            withContext(Dispatchers.Main) {
                ShowUpdatingMoviesLambda(this@syncAccount, forceServerFetch, showRefresh)()
            }

            // ==============================
            // FETCH STREAMS
            // ==============================
            val movies =
                RetrofitClient.apiService.getVodStreams(username, password).body() ?: emptyList()

            withContext(Dispatchers.Main) {
                ShowUpdatingSeriesLambda(this@syncAccount, forceServerFetch, showRefresh)()
            }

            // As with movies, a null body becomes an empty list, so one failed catalogue fetch
            // does not stop the sync.
            val series =
                RetrofitClient.apiService.getSeries(username, password).body() ?: emptyList()

            withContext(Dispatchers.Main) {
                RefreshLiveChannelsStep(this@syncAccount, forceServerFetch, showRefresh).run()
            }

            // Live streams are fetched after the live-channel step has run on Main.
            val live =
                RetrofitClient.apiService.getLiveStreams(username, password).body() ?: emptyList()

            withContext(Dispatchers.Main) {
                SaveCacheStep(this@syncAccount, forceServerFetch, showRefresh).run()
            }

            // ==============================
            // GUARDAR JSONS
            // ==============================
            withContext(Dispatchers.IO) {
                // The user info and all three lists are written on the IO dispatcher before the
                // merge starts.
                SaveUserDataStep(this@syncAccount, userInfo, movies, series, live).run()
            }

            // ==============================
            // UNIFICAR
            // ==============================
            val playlist = withContext(Dispatchers.Default) {
                // Only movies and series go into the merge; live streams are saved but not passed
                // here.
                LoadChannelsPairStep(this@syncAccount, movies, series).run()
            }

            withContext(Dispatchers.Main) {
                // The cast to Pair is checked at runtime, so a result that is not a Pair throws
                // ClassCastException into the catch.
                RefreshDoneCoroutine(showRefresh, this@syncAccount, playlist as Pair<List<*>, List<*>>, forceServerFetch)()

            }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // Only thrown exceptions lead here; the quiet returns after a failed response or a
            // missing userInfo skip this callback.
            RefreshFailedCoroutine(this@syncAccount, forceServerFetch)()
        }

    } finally {
       // This switches to Main itself because the block may be left from any dispatcher, including
       // IO or Default.
       withContext(Dispatchers.Main){ DelayedRefreshCoroutine(this@syncAccount, forceServerFetch, showRefresh)()}

    }
}
