/*
 * Picks a server and credentials to log in with by gathering candidate base URLs from saved
 * servers, the model's portals and its result URLs, then testing each with a user-info request and
 * persisting the one chosen. collectCandidates and addServerEntry build a ranked server list
 * deduplicated by URL. buildCandidates pairs that list with the primary credentials and adds
 * credentials parsed out of result URLs, deduplicated by putBetterCandidate.
 * probeServersWithCallback probes every candidate at once and keeps the best-ranked success, which
 * findAndConnect hands to saveSession. URLs pass through normalizeUrl so the same server compares
 * equal with or without a scheme or trailing slash, and state is shared through the UnitVPrefs
 * preferences.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.UserApiResponse
import app.listeners.ParsedCreds
import com.example.unitv.network.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.net.URI
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.math.max

object ServerAuthManager {
    /**
     * One Gson instance serves the probe response parsing and the multi-server JSON read and
     * write.
     */
    val gson = Gson()

    /**
     * Returns login attempts best first. The primary server with the primary credentials ranks 0,
     * other servers with those credentials rank their collected rank plus list index, and a
     * credentialed result URL ranks 1 on the primary server or 50 + index elsewhere. Ties sort by
     * name.
     */
    fun buildCandidates(
        model: AppInfoModel?,
        primaryUsername: String?,
        primaryPassword: String?,
        primaryBaseUrl: String?,
        includeSavedServers: List<ServerCandidate>
    ): List<AuthCandidate> {
        val candidates = linkedMapOf<String, AuthCandidate>()
        val primary = normalizeUrl(primaryBaseUrl)

        collectCandidates(model, includeSavedServers.map { it.baseUrl }, primary).forEachIndexed { index, server ->
            val primaryPenalty = if (server.baseUrl == primary) 0 else server.rank + index
            val primaryAuth = AuthCandidate(
                id = server.id,
                name = server.name,
                baseUrl = server.baseUrl,
                username = primaryUsername.orEmpty().trim(),
                password = primaryPassword.orEmpty().trim(),
                rank = primaryPenalty
            )
            // If the primary username or password is blank, every entry here is dropped, leaving
            // only credentials parsed from result URLs.
            putBetterCandidate(candidates, primaryAuth)
        }

        // Any exception while reading the list yields an empty list, so a malformed model never
        // aborts candidate building.
        val urls = try {
            model?.result ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        urls.forEachIndexed { index, urlModel ->
            val parsed = parseServerUrl(try { urlModel.url } catch (_: Exception) { "" })
            if (parsed != null) {
                // A result URL on the primary server ranks 1, just behind rank 0; other result
                // URLs rank 50 + index.
                val rank = if (parsed.baseUrl == primary) 1 else 50 + index
                putBetterCandidate(
                    candidates,
                    AuthCandidate(
                        id = try { urlModel.id ?: "" } catch (_: Exception) { "" },
                        name = try { urlModel.name ?: "" } catch (_: Exception) { "" },
                        baseUrl = parsed.baseUrl,
                        username = parsed.username,
                        password = parsed.password,
                        rank = rank
                    )
                )
            }
        }

        // Ties on rank are broken by name, and the stable sort keeps insertion order among equal
        // names.
        return candidates.values.sortedWith(compareBy({ it.rank }, { it.name }))
    }


    /**
     * Keeps one candidate per combination of base URL, username and password, preferring the lower
     * rank. An existing entry with a blank name is always replaced, even by a worse-ranked one, so
     * named entries win.
     */
    fun putBetterCandidate(
        map: LinkedHashMap<String, AuthCandidate>,
        candidate: AuthCandidate
    ) {
        // An entry missing the URL or either credential cannot log in and is never stored.
        if (candidate.baseUrl.isBlank() || candidate.username.isBlank() || candidate.password.isBlank()) return
        val key = "${candidate.baseUrl}|${candidate.username}|${candidate.password}"
        val current = map[key]
        if (
            current == null ||
            candidate.rank < current.rank ||
            current.name.isBlank()
        ) {
            map[key] = candidate
        }
    }

    /**
     * Builds the server list without credentials. Saved servers rank 5 + index, portals 10 + index
     * and hosts of result URLs 20 + index, so saved servers come first; addServerEntry merges
     * duplicates by normalized URL and gives the primary server rank 0.
     */
    fun collectCandidates(
        model: AppInfoModel?,
        savedServers: List<String>,
        primaryServer: String?
    ): List<ServerCandidate> {
        val candidates = linkedMapOf<String, ServerCandidate>()

        savedServers.forEachIndexed { index, url ->
            addServerEntry(primaryServer, candidates, "", "", url, 5 + index)
        }

        (try { model?.portals ?: emptyList() } catch (_: Exception) { emptyList() }).forEachIndexed { index, p ->
            addServerEntry(
                primaryServer,
                candidates,
                try { p.id ?: "" } catch (_: Exception) { "" },
                try { p.name ?: "" } catch (_: Exception) { "" },
                try { p.url ?: "" } catch (_: Exception) { "" },
                10 + index
            )
        }

        (try { model?.result ?: emptyList() } catch (_: Exception) { emptyList() }).forEachIndexed { index, u ->
            val parsed = parseServerUrl(try { u.url } catch (_: Exception) { "" })
            // Result URLs lacking a host or either credential are skipped, the same filter
            // buildCandidates applies.
            if (parsed != null) {
                addServerEntry(
                    primaryServer,
                    candidates,
                    try { u.id ?: "" } catch (_: Exception) { "" },
                    try { u.name ?: "" } catch (_: Exception) { "" },
                    parsed.baseUrl,
                    20 + index
                )
            }
        }


        return candidates.values.sortedWith(compareBy({ it.rank }, { it.name }))
    }

    fun addServerEntry(
        primaryServer: String?,
        map: LinkedHashMap<String, ServerCandidate>,
        id: String,
        name: String,
        rawUrl: String,
        rank: Int
    ) {
        val normalized = normalizeUrl(rawUrl)
        if (normalized.isBlank()) return
        val penalizedRank = if (!primaryServer.isNullOrBlank() && normalized == normalizeUrl(primaryServer)) 0 else rank
        val current = map[normalized]
        // Uses the same rule as putBetterCandidate. For example, a saved server at rank 5 with a
        // blank name is overwritten by a named portal with the same URL at rank 10.
        if (current == null || penalizedRank < current.rank || current.name.isBlank()) {
            map[normalized] = ServerCandidate(id, name, normalized, penalizedRank)
        }
    }

    /**
     * Probes every candidate concurrently on the IO dispatcher and returns only the successes, in
     * candidate order.
     */
    suspend fun probeServers(candidates: List<AuthCandidate>): List<ProbeResult> {
        return withContext(Dispatchers.IO) {
            candidates.map { candidate -> async { probeServer(candidate) } }
                .awaitAll()
                .filterNotNull()
        }
    }

    /**
     * Starts all probes at once but waits for every one, then returns the first success in
     * candidate order. The best-ranked working server therefore wins, not the fastest, and the
     * elapsed time plays no part in the choice.
     */
    suspend fun probeServersWithCallback(
        candidates: List<AuthCandidate>,
        onStatus: ((String) -> Any?)?
    ): ProbeResult? {
        return withContext(Dispatchers.IO) {
            // onStatus runs on IO threads as each probe starts, naming the candidate or, when its
            // name is blank, its URL.
            candidates.map { candidate ->
                async { onStatus?.invoke("Testando " + candidate.name.ifBlank { candidate.baseUrl } + "..."); probeServer(candidate) }
            }
                .awaitAll()
                .firstOrNull { it != null }
        }
    }

    /**
     * Succeeds only when the server answers with a JSON object whose user info status is Active
     * and whose expiry, if present, is not past. Any other outcome is null, with thrown errors
     * logged.
     */
    suspend fun probeServer(candidate: AuthCandidate): ProbeResult? {
        return try {
            val api = RetrofitClient.getApiForUrl(candidate.baseUrl)
            val start = System.nanoTime()
            val response = api.getUserInfo(candidate.username, candidate.password)
            // Round-trip time in milliseconds, floored at 1 so a result never reports 0.
            val elapsed = max(1L, (System.nanoTime() - start) / 1_000_000L)

            if (!response.isSuccessful || response.body() == null) return null
            // The body is read as text first so a reply that is not a JSON object is rejected
            // before Gson parses it.
            val raw = response.body()!!.string()
            if (!raw.trim().startsWith("{")) return null

            val user = try { gson.fromJson(raw, UserApiResponse::class.java) } catch (_: JsonSyntaxException) { return null }
            val info = user.userInfo ?: return null
            if (!"Active".equals(info.status, ignoreCase = true)) return null
            val exp = info.exp_date
            // exp_date is treated as seconds and multiplied by 1000 for Date; a missing value
            // means no expiry.
            if (exp != null && Date(exp * 1000).before(Date())) return null

            ProbeResult(candidate, elapsed)
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being logged as a
            // failed server.
            throw ce
        } catch (t: Throwable) {
            Log.w("MultiServer", "Servidor falhou ${candidate.baseUrl}: ${t.message}")
            null
        }
    }

    /**
     * Stores the chosen login as the session, records its URL as the primary server for later
     * ranking, then reconfigures RetrofitClient. A configuration failure is swallowed, so the
     * saved session stands regardless.
     */
    fun saveSession(context: Context, result: ProbeResult) {
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", result.candidate.baseUrl)
            .putString("username", result.candidate.username)
            .putString("password", result.candidate.password)
            .putBoolean("isLoggedIn", true)
            .apply()

        savePrimaryUrl(context, result.candidate.baseUrl)

        runCatching {
            RetrofitClient.configureRetrofit(result.candidate.baseUrl)
        }
    }

    /**
     * Writes the list as JSON under the key that findAndConnect reads back; failures are ignored.
     */
    fun saveMultiServers(context: Context, servers: List<ServerCandidate>) {
        runCatching {
            context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
                .putString("multiServerJson", gson.toJson(servers))
                .apply()
        }
    }

    /**
     * Loads saved servers, then builds and probes candidates, saving a session only when one
     * passes. Returns null when none pass, leaving preferences unchanged.
     */
    suspend fun findAndConnect(
        context: Context,
        primaryUsername: String?,
        primaryPassword: String?,
        model: AppInfoModel?,
        primaryBaseUrl: String?
    ): ProbeResult? {
        val stored = try {
            val prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            val savedJson = prefs.getString("multiServerJson", "") ?: ""
            // Missing, blank or unparseable JSON gives an empty list, so candidates then come from
            // the model and the primary values alone.
            if (savedJson.isNotBlank()) gson.fromJson<List<ServerCandidate>>(savedJson, object : TypeToken<List<ServerCandidate>>() {}.type) ?: emptyList()
            else emptyList()
        } catch (_: Exception) { emptyList() }

        val candidates = buildCandidates(model, primaryUsername, primaryPassword, primaryBaseUrl, stored)
        // No status callback is passed, so nothing is reported while probing.
        val result = probeServersWithCallback(candidates, null)
        if (result != null) saveSession(context, result)
        return result
    }

    fun normalizeUrl(value: String?): String {
        val trimmed = value?.trim().orEmpty()
        if (trimmed.isBlank()) return ""
        return if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            "http://$trimmed"
        } else {
            trimmed
        }.let { if (it.endsWith("/")) it else "$it/" }
    }

    fun parseServerUrl(url: String?): ParsedCreds? {
        if (url.isNullOrBlank()) return null
        try {
            val u = URI(url.trim())

            val baseUrl = buildString {
                append(u.scheme ?: "http")
                append("://")
                // Because buildString is inline, this return leaves parseServerUrl itself with
                // null.
                append(u.host ?: return null)
                if (u.port != -1) {
                    append(":")
                    append(u.port)
                }
                append("/")
            }

            val query = u.query ?: return null

            val params = query.split("&")
                .mapNotNull {
                    // Only the first "=" splits, so values may contain "=". Pieces without a key
                    // are dropped, values are not URL-decoded, and a repeated key keeps its last
                    // value.
                    val idx = it.indexOf("=")
                    if (idx > 0) {
                        val key = it.substring(0, idx)
                        val value = it.substring(idx + 1)
                        key to value
                    } else null
                }
                .toMap()

            val username = params["username"]?.trim().orEmpty()
            val password = params["password"]?.trim().orEmpty()
            if (username.isBlank() || password.isBlank()) return null

            return ParsedCreds(
                baseUrl = normalizeUrl(baseUrl),
                username = username,
                password = password
            )
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Blank input is ignored, so an empty URL never overwrites the stored primary server.
     */
    fun savePrimaryUrl(context: Context, url: String?) {
        val normalized = normalizeUrl(url)
        if (normalized.isNotBlank()) {
            runCatching {
                context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("primaryServerUrl", normalized)
                    .apply()
            }
        }
    }
}
