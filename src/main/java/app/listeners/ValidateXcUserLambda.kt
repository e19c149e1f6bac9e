/*
 * Validates Xtream Codes credentials by fetching user info from the given server. It accepts only
 * an active, unexpired account, which it then saves to the session store. Every rejection, and any
 * exception, yields false.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.SessionStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

/**
 * Executa a validação do usuário contra o servidor Xtream Codes.
 */
class ValidateXcUserLambda(
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val activity: SplashActivity,
) {
    suspend operator fun invoke(): Boolean {
        return try {
            val api = RetrofitClient.getApiForUrl(serverUrl)
            val response = api.getUserInfo(username, password)
            if (!response.isSuccessful) return false
            val body = response.body()?.string() ?: return false
            // Any body containing the blocked-user text, in any letter case, is rejected before
            // parsing.
            if (body.contains("User blocked", true)) return false

            val jsonTrim = body.trim()
            // The trimmed body must start with an object brace; malformed JSON is also caught
            // below and treated as a rejection.
            if (!jsonTrim.startsWith("{", false)) return false

            val parsed = try {
                Gson().fromJson(body, UserApiResponse::class.java)
            } catch (_: JsonSyntaxException) {
                return false
            }

            val userInfo = parsed.userInfo ?: return false
            if (!"Active".equals(userInfo.status, ignoreCase = true)) return false

            val exp = userInfo.exp_date
            if (exp != null) {
                // exp_date is in seconds, so it is multiplied by 1000 for Date; for example, 100
                // becomes 100000 ms. A missing expiry passes this check.
                val expDate = Date(exp * 1000)
                if (expDate.before(Date())) return false
            }

            SessionStore.saveUserInfo(activity, userInfo)
            true
        } catch (e: Exception) {
            Log.w("SplashIBO", "Erro validando XC: ${e.message}")
            false
        }
    }
}
