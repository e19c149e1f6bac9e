/*
 * Fills the in-memory SessionState from the on-disk SessionStore cache and sends progress texts to
 * a SortKeySelector through SessionWarmupState.notifyStatus. warmUpFromDisk returns early when
 * SessionWarmupState.ready is already set, when the stored cache owner differs from the given
 * server and user, or when SessionWarmupState.isComplete already holds. Otherwise it reloads only
 * the groups that are empty in memory. It then runs SessionState.init and updateReadyFlag, and
 * returns isComplete. Any exception is logged and reported, and the function returns false unless
 * ok was already set.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.utils.SessionWarmupState.isComplete as isConfigured
import com.example.unitv.utils.SessionWarmupState.notifyStatus as reportStatus
import com.example.unitv.utils.SessionWarmupState.ready
import com.example.unitv.utils.SessionWarmupState.updateReadyFlag

/**
 * Returns true when data is usable from memory, and false on an owner mismatch, an incomplete
 * cache or a failure.
 */
suspend fun warmUpFromDisk(callback: SortKeySelector, serverUrl: String?, username: String?, context: Context): Boolean {
    var ok = false
    try {
        if (ready) {
            reportStatus(callback, "Cache já carregado. Finalizando...")
            return true
        }

        // The cached data must belong to the same server and user
        val su = serverUrl
        // The owner check runs only when both serverUrl and username are non-blank; otherwise the
        // cache is used without it.
        val un = username
        if (su != null && !su.isBlank() && un != null && !un.isBlank()) {
            // The server and user are each trimmed and joined with a bar, so " srv " and "ana "
            // give "srv|ana".
            val expectedOwner = su.trim().toString() + "|" + un.trim().toString()
            val fileOwner = context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE).getString("cache_owner_v1", null)
            // A missing or blank stored owner counts as a mismatch, just like a different one.
            if (fileOwner == null || fileOwner.isBlank() || fileOwner != expectedOwner) {
                reportStatus(callback, "Cache de outro servidor detectado. Atualizando...")
                // Leaves ready false so the caller treats the disk cache as unusable and downloads
                // instead.
                ready = false
                return false
            }
        }

        if (isConfigured()) {
            reportStatus(callback, "Carregando favoritos...")
            // Errors from SessionState.init are swallowed so they cannot stop the warm-up from
            // finishing.
            try {
                SessionState.init(context)
            } catch (_: Exception) {
            }
            updateReadyFlag()

            reportStatus(callback, "Dados já estão em memória. Finalizando...")
            return true
        }

        // Only the groups missing from memory are read from disk
        val loadUser = SessionState.currentUser == null
        // A group is reloaded when either of its two lists is empty; for example, with 3 watchlist
        // items and an empty history, both lists are read from disk again.
        val loadLive = SessionState.watchlist.isEmpty() || SessionState.history.isEmpty()
        val loadVod = SessionState.continueWatching.isEmpty() || SessionState.favorites.isEmpty()
        val loadSeries = SessionState.recentSearches.isEmpty() || SessionState.downloads.isEmpty()

        var u = SessionState.currentUser
        // Null marks a group that is not reloaded, so its let step below leaves SessionState
        // alone.
        var lc = if (loadLive) SessionState.watchlist else null
        var lch = if (loadLive) SessionState.history else null
        var vc = if (loadVod) SessionState.continueWatching else null
        var vm = if (loadVod) SessionState.favorites else null
        var sc = if (loadSeries) SessionState.recentSearches else null
        var se = if (loadSeries) SessionState.downloads else null

        if (loadUser) {
            reportStatus(callback, "Lendo cache: Usuário...")
            u = SessionStore.loadCurrentUser(context)
        }

        if (loadLive) {
            reportStatus(callback, "Lendo cache: Categorias (Canais)...")
            lc = SessionStore.loadLiveCategories(context)
            reportStatus(callback, "Lendo cache: Canais...")
            lch = SessionStore.loadLiveChannels(context)
        }

        if (loadVod) {
            reportStatus(callback, "Lendo cache: Categorias (Filmes)...")
            vc = SessionStore.loadVodCategories(context)
            reportStatus(callback, "Lendo cache: Filmes...")
            vm = SessionStore.loadVodMovies(context)
        }

        if (loadSeries) {
            reportStatus(callback, "Lendo cache: Categorias (Séries)...")
            sc = SessionStore.loadSeriesCategories(context)
            reportStatus(callback, "Lendo cache: Séries...")
            se = SessionStore.loadSeries(context)
        }

        reportStatus(callback, "Aplicando cache na memória...")
        // Only non-null values are written back; a null load result keeps what memory already
        // held.
        u?.let { SessionState.currentUser = it }
        lc?.let { SessionState.watchlist = it }
        lch?.let { SessionState.history = it }
        vc?.let { SessionState.continueWatching = it }
        vm?.let { SessionState.favorites = it }
        sc?.let { SessionState.recentSearches = it }
        se?.let { SessionState.downloads = it }

        reportStatus(callback, "Carregando favoritos...")
        try {
            SessionState.init(context)
        } catch (_: Exception) {
        }

        // The ready flag is recomputed after the new data is in place, and ok then reflects
        // isComplete.
        updateReadyFlag()
        ok = isConfigured()
        if (ok) {
            // The counts shown are history for channels, favorites for movies and downloads for
            // series.
            reportStatus(
                callback,
                "Cache OK ✅ (Canais: " + SessionState.history.size + " | Filmes: " + SessionState.favorites.size + " | Séries: " + SessionState.downloads.size + ")"
            )
        } else {
            reportStatus(
                callback,
                "Cache incompleto (Canais: " + SessionState.history.size + " | Filmes: " + SessionState.favorites.size + " | Séries: " + SessionState.downloads.size + ")"
            )
        }
        Log.d(
            "SessionWarmup",
            "warmUpFromDisk ok=" + ok + " fullWarm=" + ready + " user=" + (SessionState.currentUser != null) + " live=" + SessionState.history.size + " vod=" + SessionState.favorites.size + " series=" + SessionState.downloads.size + " loadLive=true loadVod=true loadSeries=true"
        )
    } catch (e: Exception) {
        // Any exception inside the try ends up here, and ok keeps the value it had at that point.
        Log.w("SessionWarmup", "warmUpFromDisk falhou: " + e.message, e)
        reportStatus(callback, "Falha ao ler cache. Baixando dados...")
    }
    return ok
}

/** The splash's warm-up: warmUpFromDisk above, fetchAndCacheAll (SessionWarmupCoroutine.kt) and the flags of SessionWarmupState. */
object SessionWarmup
