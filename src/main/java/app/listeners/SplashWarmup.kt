/*
 * Runs the splash startup as one suspend sequence: panel data for the device is fetched, saved and
 * checked for expiry, then turned into server candidates whose credentials are validated. The
 * stored session is tried first, and every candidate is probed only if that fails. Each early exit
 * sets a status message and hands off to SplashActivity.scheduleDelayedStart. Once a server
 * passes, its URL, username, password and id go to the activity's shared preferences, Retrofit is
 * pointed at that URL, and data is loaded from disk or downloaded. Blocking work runs through
 * withContext(Dispatchers.IO), and the final launch is posted to the main looper.
 */
package app.listeners

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.example.unitv.activities.SplashActivity
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.fetchAndCacheAll
import com.example.unitv.utils.SessionWarmup
import com.example.unitv.utils.SortKeySelector
import com.example.unitv.utils.warmUpFromDisk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.util.Calendar
import java.util.Date

/**
 * Fluxo de inicialização da splash:
 * 1. Busca info do painel (MAC)
 * 2. Se não cadastrado ou assinatura expirada → agenda o início sem sessão
 * 3. Tenta validar a sessão salva diretamente (sem teste multi-server se ainda válida)
 * 4. Só testa os multisservidores se a sessão salva falhou
 * 5. Carrega cache ou baixa dados iniciais
 */
class SplashWarmup(private val activity: SplashActivity) {

    /**
     * Must be called from a coroutine; each return path schedules a follow-up, either through
     * scheduleDelayedStart or through a delayed SplashLaunchRunnable.
     */
    suspend fun run() {
        activity.setStatus("Consultando Servidor Responsavel...")

        // ── 1. Busca info do painel pelo MAC ─────────────────────────────────
        val appInfo = withContext(Dispatchers.IO) {
            FetchAppInfoLambda(activity)()
        }

        // A null result means the panel has no record for this device; nothing is saved and the
        // stored session is not cleared on this path.
        if (appInfo == null) {
            activity.setStatus("Desculpe, Dispositivo não cadastrado")
            Log.d("SplashIBO", "Painel não retornou AppInfo para este MAC. Indo para ChangePlaylist.")
            SplashActivity.scheduleDelayedStart(activity)
            return
        }

        activity.setStatus("Dados do painel recebidos. Verificando assinatura...")
        val prefPanel = activity.prefPanel
        prefPanel.saveAppInfo(appInfo)

        // ── 2. Prepara lista de candidatos e salva multi-servers ─────────────
        val storedBaseUrl = activity.sharedPreferences.getString("baseUrl", null)
        // The previously stored base URL, if any, is the only fallback so it can still become a
        // candidate; with no stored URL the fallback list is empty.
        val fallbackBaseUrl = storedBaseUrl?.let { listOf(it) } ?: emptyList<String>()
        val candidates = ServerAuthManager.collectCandidates(appInfo, fallbackBaseUrl, storedBaseUrl)
        ServerAuthManager.saveMultiServers(activity, candidates)

        // ── 3. Valida assinatura ──────────────────────────────────────────────
        if (isExpiredDate(appInfo.expiredDate)) {
            activity.setStatus("Desculpe, Assinatura expirada.")
            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Sua assinatura expirou."), Toast.LENGTH_LONG).show()
            SplashActivity.scheduleDelayedStart(activity)
            return
        }

        prefPanel.saveUrlList(appInfo.result)

        // ── 4. Tenta sessão salva diretamente (rápido) ──────────────────────
        val savedBaseUrl = activity.sharedPreferences.getString("baseUrl", null)?.trim().orEmpty()
        val savedUsername = activity.sharedPreferences.getString("username", null)?.trim().orEmpty()
        val savedPassword = activity.sharedPreferences.getString("password", null)?.trim().orEmpty()
        val savedKeyId = activity.sharedPreferences.getString("key_base_url_id", null)?.trim().orEmpty()

        // A snapshot exists only when URL, username and password are all non-blank; the key id may
        // be empty.
        val savedRequest = if (savedBaseUrl.isNotBlank() && savedUsername.isNotBlank() && savedPassword.isNotBlank()) {
            SavedSessionSnapshot(
                baseUrl = savedBaseUrl,
                username = savedUsername,
                password = savedPassword,
                baseUrlId = savedKeyId
            )
        } else {
            null
        }

        val allAppInfoServers = ServerAuthManager.buildCandidates(appInfo, null, null, savedRequest?.baseUrl, emptyList())

        // No candidate from the panel means no usable credentials, so saved data is cleared before
        // handing off.
        if (allAppInfoServers.isEmpty()) {
            activity.setStatus("Nenhuma lista válida encontrada no painel")
            SplashActivity.clearSavedData(activity)
            Log.d("SplashIBO", "Painel respondeu, mas sem usuário/senha válidos. Indo para ChangePlaylist.")
            SplashActivity.scheduleDelayedStart(activity)
            return
        }

        activity.setStatus("Tudo certo Estamos Preparando tudo para você...")

        var finalBaseUrl: String? = null
        var finalUsername: String? = null
        var finalPassword: String? = null
        var finalBaseUrlId: String? = null

        var sessionValidated = false

        // Se já temos sessão salva, valida ela diretamente sem testar todos os servidores
        if (savedRequest != null) {
            // The saved session is tried only if the panel still lists the same URL, username and
            // password; the id is not matched here, so a different id is only noticed later as a
            // change.
            val savedCandidate = allAppInfoServers.find {
                it.baseUrl == savedRequest.baseUrl && it.username == savedRequest.username && it.password == savedRequest.password
            }
            if (savedCandidate != null) {
                activity.setStatus("Validando dados atuais do painel...")
                val usedSavedValid = withContext(Dispatchers.IO) {
                    ValidateXcUserLambda(savedCandidate.baseUrl, savedCandidate.username, savedCandidate.password, activity)()
                }
                // On failure the flow falls through to probing all candidates, which include this
                // one again.
                if (usedSavedValid) {
                    finalBaseUrl = savedCandidate.baseUrl
                    finalUsername = savedCandidate.username
                    finalPassword = savedCandidate.password
                    finalBaseUrlId = savedCandidate.id
                    sessionValidated = true
                }
            }
        }

        // Só testa os multisservidores se a sessão salva falhou
        if (!sessionValidated) {
            activity.setStatus(
                RemoteTextManager.format(activity, "status_testando_multiservidor", "Testando multisservidor (%d)...", allAppInfoServers.size)
            )
            val firstAvailable = ServerAuthManager.probeServersWithCallback(
                allAppInfoServers,
                SplashStringCallback(activity, 0)
            )

            // A null probe result leaves sessionValidated false and leads to the exit below.
            if (firstAvailable != null) {
                activity.setStatus("Servidor principal encontrado. Salvando sessão...")
                finalBaseUrl = firstAvailable.candidate.baseUrl
                finalUsername = firstAvailable.candidate.username
                finalPassword = firstAvailable.candidate.password
                finalBaseUrlId = firstAvailable.candidate.id
                sessionValidated = true
            }
        }

        if (!sessionValidated) {
            activity.setStatus("Desculpe Nenhum servidor válido.")
            SplashActivity.clearSavedData(activity)
            Log.d("SplashIBO", "Painel retornou, mas nenhuma URL do painel validou. Indo para ChangePlaylist.")
            SplashActivity.scheduleDelayedStart(activity)
            return
        }

        // Any difference in the trimmed values, the id alone included, marks a change; with no
        // snapshot it always counts as changed. Example: same URL and credentials, saved id empty
        // and candidate id "3", so the session has changed.
        val hasSessionChanged = savedRequest == null || (
            savedRequest.baseUrl != finalBaseUrl.orEmpty().trim() ||
            savedRequest.username != finalUsername.orEmpty().trim() ||
            savedRequest.password != finalPassword.orEmpty().trim() ||
            savedRequest.baseUrlId != finalBaseUrlId.orEmpty().trim()
        )
        // Clearing runs before the new values are written further down, so the session stored
        // there is not affected by it.
        if (hasSessionChanged) {
            activity.setStatus("Dados alterados no painel. Sincronizando acesso...")
            SplashActivity.clearSavedData(activity)
        }

        prefPanel.saveMacAddress(appInfo.mac_address.orEmpty())
        prefPanel.saveDeviceKey(appInfo.device_key.orEmpty())
        prefPanel.saveExpireDate(appInfo.expiredDate.orEmpty())
        // The URL list is written again after any clearing above.
        prefPanel.saveUrlList(appInfo.result)

        // Only entries whose URL reduces, through parseUrlCredentials, to exactly finalBaseUrl
        // with the same username and password count; -1 means no position is saved. result is
        // asserted non-null here.
        val playlistPosition = appInfo.result!!.indexOfFirst { item ->
            matchUrlCredentials(item.url, finalBaseUrl, finalUsername, finalPassword)
        }
        if (playlistPosition >= 0) {
            prefPanel.savePlaylistPosition(playlistPosition)
        }

        // isLoggedIn is set true only on this path, after a server has validated; apply writes
        // asynchronously.
        activity.sharedPreferences.edit()
            .putString("baseUrl", finalBaseUrl)
            .putString("username", finalUsername)
            .putString("password", finalPassword)
            .putString("key_base_url_id", finalBaseUrlId.orEmpty())
            .putBoolean("isLoggedIn", true)
            .apply()

        val primaryUrl = finalBaseUrl
        if (primaryUrl != null) {
            // Salva a URL principal confirmada
            ServerAuthManager.savePrimaryUrl(activity, primaryUrl)

            // Configura Retrofit para o servidor que passou
            try { RetrofitClient.configureRetrofit(primaryUrl) } catch (_: Exception) {}
        }

        // ── 5. Warmup: cache ou download ─────────────────────────────────────
        try {
            val serverUrl = finalBaseUrl
            val username = finalUsername
            val password = finalPassword
            // The warmup needs all three values non-blank; otherwise it is skipped and the flow
            // goes straight to the final step.
            if (!serverUrl.isNullOrBlank() && !username.isNullOrBlank() && !password.isNullOrBlank()) {
                activity.setStatus("Aguarde Estamos Carregando as informações...")

                // True means data came from the disk cache and no download is needed.
                val usedCache = withContext(Dispatchers.IO) {
                    warmUpFromDisk(SortKeySelector(6), serverUrl, username, activity)
                }

                if (usedCache) {
                    activity.setStatus("Cache carregado. Finalizando...")
                } else {
                    activity.setStatus("Baixando dados iniciais (1ª vez)...")
                    withContext(Dispatchers.IO) {
                        SessionWarmup.fetchAndCacheAll(SplashStringCallback(activity, 1), serverUrl, username, password, activity)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("SplashIBO", "Warmup falhou: ${e.message}")
            activity.setStatus("Falha ao pré-carregar. Entrando no app...")
        }

        // ── 6. Finaliza e agenda o próximo passo ─────────────────────────────
        activity.setStatus("Tudo pronto, Aproveite todos nossos conteudos")
        // The launch runs on the main thread 2500 ms after this post.
        Handler(Looper.getMainLooper()).postDelayed(SplashLaunchRunnable(activity, 1), 2500L)
    }

    // A data (aaaa-mm-dd) vale até o último milissegundo do dia
    private fun isExpiredDate(expiredDate: String?): Boolean {
        // Missing or blank dates count as not expired, as do strings without exactly three
        // dash-separated parts and, through the catch, parts that are not numbers.
        if (expiredDate.isNullOrBlank()) return false
        return try {
            val parts = expiredDate.trim().split("-")
            if (parts.size == 3) {
                val year = parts[0].toInt()
                val month = parts[1].toInt()
                val day = parts[2].toInt()
                val calendar = Calendar.getInstance()
                // Calendar months start at zero, hence month - 1. The time uses the device's
                // default time zone, so expiry begins only once the next local day starts. The
                // default Calendar is lenient, so out-of-range values such as month 13 roll into
                // the next year instead of failing.
                calendar.set(year, month - 1, day, 23, 59, 59)
                calendar.set(Calendar.MILLISECOND, 999)
                calendar.time.before(Date())
            } else {
                false
            }
        } catch (_: Exception) {
            false
        }
    }

    private fun matchUrlCredentials(rawUrl: String?, baseUrl: String?, username: String?, password: String?): Boolean {
        if (rawUrl.isNullOrBlank()) return false
        val parsed = parseUrlCredentials(rawUrl) ?: return false
        return parsed.baseUrl == baseUrl && parsed.username == username && parsed.password == password
    }

    private fun parseUrlCredentials(rawUrl: String): ParsedCreds? = try {
        val uri = URI(rawUrl.trim())
        val baseUrl = buildString {
            append(uri.scheme ?: "http")
            append("://")
            // buildString is inline, so this return exits parseUrlCredentials itself with null.
            append(uri.host ?: return null)
            // getPort gives -1 when the URL names no port, and then no port is appended.
            if (uri.port != -1) {
                append(":")
                append(uri.port)
            }
            append("/")
        }
        // Pairs without "=" or with an empty name are dropped. Only the first "=" splits, so
        // values may contain more, and for a repeated name toMap keeps the last value.
        val params = (uri.query ?: return null)
            .split("&")
            .mapNotNull { current ->
                val separatorIndex = current.indexOf("=")
                if (separatorIndex <= 0) null else current.substring(0, separatorIndex) to current.substring(separatorIndex + 1)
            }
            .toMap()
        val username = params["username"]?.trim().orEmpty()
        val password = params["password"]?.trim().orEmpty()
        if (username.isBlank() || password.isBlank()) null else ParsedCreds(baseUrl, username, password)
    } catch (_: Exception) {
        null
    }
}
