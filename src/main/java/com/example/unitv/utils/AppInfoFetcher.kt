package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AppInfoFetcher {
    
    private val TEXT_PLAIN_MEDIA_TYPE = "text/plain; charset=utf-8".toMediaType()
    
    // Cliente HTTP reutilizável
    private val httpClient by lazy {
        // Built lazily on first use and shared by all calls, so connections are pooled across
        // requests.
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor())
            .build()
    }

    /**
     * Faz requisição POST para endpoint de autenticação e descriptografa a resposta
     * @param context Contexto Android
     * @param appDeviceIdBase64 App device ID (já deve estar em Base64)
     * @param deviceType Tipo de dispositivo
     * @param callback Callback com AppInfoModel ou null
     */
    fun fetchAppInfo(
        context: Context,
        appDeviceIdBase64: String,
        deviceType: String,
        callback: (AppInfoModel?) -> Any?
    ) {
        // execute() blocks, so this must not run on the main thread. The callback runs on the
        // calling thread, once on every path.
        try {
            // 1. Cria JSON: {"app_device_id":...,"device_type":...}
            val jsonBody = JSONObject().apply {
                put("app_device_id", appDeviceIdBase64)
                put("device_type", deviceType)
            }
            val jsonString = jsonBody.toString()

            // 2. Criptografa o JSON
            val encrypted = SimpleAes.encrypt(jsonString)

            // 3. Faz requisição POST usando OkHttp
            val endpoint = "https://panel.example/ibo4/api/auth"
            val request = Request.Builder()
                .url(endpoint)
                .header("X-Auth-Mode", "simple_aes_v1")
                .post(encrypted.toRequestBody(TEXT_PLAIN_MEDIA_TYPE))
                .build()

            // Executa usando o cliente HTTP reutilizável
            val response = httpClient.newCall(request).execute()

            // 4. Recebe resposta encriptada
            val encryptedResponse = response.body?.string() ?: ""

            // Verifica se o status code foi bem-sucedido
            if (!response.isSuccessful) {
                callback(null)
                return
            }

            // Se a resposta está vazia, retorna null
            if (encryptedResponse.isBlank()) {
                callback(null)
                return
            }

            // 5. Descriptografa a resposta
            val decryptedResponse = try {
                SimpleAes.decrypt(encryptedResponse.trim())
            } catch (e: Exception) {
                // Se a descriptografia falhar, tenta extrair a resposta de um JSON
                val json = try {
                    // Fallback path. The text from the first '{' to the last '}' is parsed, e.g.
                    // x{"data":"a"}y gives {"data":"a"}. Its "data" value is then used as-is,
                    // without decryption.
                    val startIndex = encryptedResponse.indexOf('{')
                    val endIndex = encryptedResponse.lastIndexOf('}')
                    if (startIndex >= 0 && endIndex > startIndex) {
                        JSONObject(encryptedResponse.substring(startIndex, endIndex + 1))
                    } else {
                        JSONObject(encryptedResponse.trim())
                    }
                } catch (e2: Exception) {
                    null
                }
                
                if (json != null) {
                    val response = json.optString("data", "")
                    if (response.isBlank()) "" else response
                } else {
                    ""
                }
            }
            
            // Se a resposta descriptografada está vazia, retorna null
            if (decryptedResponse.isBlank()) {
                callback(null)
                return
            }

            // 6. Converte resposta para JSON
            val responseJson = try {
                JSONObject(decryptedResponse)
            } catch (e: Exception) {
                null
            }

            if (responseJson == null) {
                callback(null)
                return
            }

            // 7. Verifica se STORAGE é igual a "smart-tv-box" (case-sensitive)
            val storage = responseJson.optString("STORAGE", "")
            // Exact match only. A missing key yields "" and also fails, which replaces the stored
            // model with the JSON text "null".
            if (storage != "smart-tv-box") {
                // Grava "null" no lugar do modelo salvo no SharedPreferences
                try {
                    val gson = Gson()
                    context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                        .edit()
                        .putString("APP_INFO_MODEL", gson.toJson(null as AppInfoModel?))
                        .apply()
                } catch (e: Exception) {
                    // Ignora erros ao limpar SharedPreferences
                }
                callback(null)
                return
            }

            // Verifica se há campo "error" no JSON - se houver, retorna null
            if (responseJson.has("error")) {
                callback(null)
                return
            }

            // 8. Transforma JSON em AppInfoModel e salva no SharedPreferences
            val appInfoModel = try {
                val gson = Gson()
                gson.fromJson(responseJson.toString(), AppInfoModel::class.java)
            } catch (e: Exception) {
                null
            }

            // Salva no SharedPreferences se o parsing foi bem-sucedido
            if (appInfoModel != null) {
                try {
                    val gson = Gson()
                    // apply() writes asynchronously, so the callback may run before the value
                    // reaches disk.
                    context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
                        .edit()
                        .putString("APP_INFO_MODEL", gson.toJson(appInfoModel))
                        .apply()
                } catch (e: Exception) {
                    // Ignora erros ao salvar no SharedPreferences
                }
            }

            callback(appInfoModel)
        } catch (e: Exception) {
            // Qualquer erro inesperado retorna null
            callback(null)
        }
    }
}
