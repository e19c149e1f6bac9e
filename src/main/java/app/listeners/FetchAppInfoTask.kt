/*
 * Builds a JSON login payload from device identifiers and credentials, passes it through d.p,
 * posts the result as text/plain to the activity's panelAuthUrl, and turns the reply into an
 * AppInfoModel. The reply is first passed to d.o; if that throws, it is read as plain JSON with
 * the payload in its data field. Any HTTP error, empty reply, parse error or exception yields null
 * along with a LoginDebug log entry.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.LoginActivity
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Faz a chamada de autenticação criptografada para o painel.
 */
class FetchAppInfoTask(
    private val activity: LoginActivity,
    private val deviceType: String,
    private val username: String,
    private val password: String
) {
    /**
     * execute() blocks, so this must run on a background dispatcher; on the main thread the
     * network call throws, and the outer catch turns that into null.
     */
    suspend operator fun invoke(): AppInfoModel? {
        return try {
            // A new client is built on each call, and callTimeout caps the whole exchange at 25 s,
            // covering the connect and read phases together.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(25, TimeUnit.SECONDS)
                .build()

            val buildPayload = JSONObject().apply {
                // The mac_address value is the result of c_2.q on the activity, upper-cased before
                // it is sent.
                put("mac_address", com.bumptech.glide.c_2.q(activity).uppercase())
                put("app_device_id", activity.deviceIdBase64)
                put("device_type", deviceType)
                put("username", username)
                put("password", password)
                put("device_id_raw", activity.deviceIdRaw)
            }.toString()

            val encrypted = com.bumptech.glide.d.p(buildPayload)
            val requestBody = encrypted.toRequestBody("text/plain; charset=utf-8".toMediaType())
            val appRequest = Request.Builder()
                .url(activity.panelAuthUrl)
                .header("X-Auth-Mode", "simple_aes_v1")
                .post(requestBody)
                .build()

            val response = client.newCall(appRequest).execute()
            // Non-2xx responses return null straight away, without reading the body.
            if (!response.isSuccessful) {
                Log.e("LoginDebug", "Painel AUTH HTTP ${response.code}")
                return null
            }
            val rawBody = response.body?.string().orEmpty()
            var decrypted = rawBody.trim()
            // A missing or blank body skips decoding and falls through to the final null without
            // logging the empty-response message.
            if (!decrypted.isNullOrBlank()) {
                try {
                    decrypted = com.bumptech.glide.d.o(decrypted)
                } catch (e: Exception) {
                    // Fallback: plain JSON with the payload under "data"
                    val maybeJson = try {
                        JSONObject(decrypted)
                    } catch (e2: Exception) {
                        null
                    }
                    // If the body is not JSON or has no data field, decrypted becomes empty, and
                    // the code below logs "Painel AUTH vazio" and returns null.
                    decrypted = maybeJson?.optString("data", "")?.trim() ?: ""
                }
                if (!decrypted.isNullOrBlank()) {
                    try {
                        // Only JSON syntax or type mismatches reach the catch; fields missing from
                        // the JSON are left unset on the returned model.
                        return Gson().fromJson(decrypted, AppInfoModel::class.java)
                    } catch (e: Exception) {
                        Log.e("LoginDebug", "Falha parse AppInfo: ${e.message}")
                        return null
                    }
                }
                Log.e("LoginDebug", "Painel AUTH vazio")
            }
            null
        } catch (e: Exception) {
            Log.e("LoginDebug", "Erro chamando painel AUTH: ${e.message}", e)
            null
        }
    }
}
