/*
 * Downloads the account, live, movie and series catalogues from a server on the IO dispatcher,
 * persists each through SessionStore, copies them into SessionState, then sets the warmup ready
 * flag. Progress text goes to the dialog callback before each step. Persistence runs before the
 * in-memory copy, and the ready flag is set only after both. The result is the ready check, or
 * false if any uncaught exception occurs.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.example.unitv.utils.SessionWarmupState.isComplete as isReady
import com.example.unitv.utils.SessionWarmupState.notifyStatus as updateStatus
import com.example.unitv.utils.SessionWarmupState.ready as fullWarm
import com.example.unitv.utils.SessionWarmupState.updateReadyFlag as markReady

suspend fun SessionWarmup.fetchAndCacheAll(
    dialog: (String) -> Any?,
    baseUrl: String,
    username: String,
    password: String,
    appContext: Context
): Boolean = withContext(Dispatchers.IO) {
    try {
        updateStatus(dialog, "Aguarde Estamos Conectando ao servidor...")
        val retro = RetrofitClient.getApiForUrl(baseUrl)

        // 1) Usuário
        updateStatus(dialog, "Aguarde Estamos Validando sua assinatura")
        // The user call has no local try, so a network exception here jumps to the outer catch and
        // the whole warmup returns false; a null body only leaves ui null.
        val ui: UserInfo? = retro.getUserInfoTyped(username, password).body()?.userInfo

        // 2) Fontes base (falha em uma fonte resulta em lista vazia)
        updateStatus(dialog, "Aguarde Estamos Atualizando as categorias (Canais)...")
        // Each catalogue call catches its own exception and substitutes an empty list, so one
        // failing source does not stop the others; a response with a null body also yields an
        // empty list.
        val liveCats = try { retro.getLiveCategories(username, password).body() ?: emptyList() } catch (_: Exception) { emptyList() }

        updateStatus(dialog, "Aguarde Estamos Atualizando os canais...")
        val live = try { retro.getLiveStreams(username, password).body() ?: emptyList() } catch (_: Exception) { emptyList() }

        updateStatus(dialog, "Aguarde Estamos Atualizando as categorias (Filmes)...")
        val vodCats = try { retro.getVodCategories(username, password).body() ?: emptyList() } catch (_: Exception) { emptyList() }

        updateStatus(dialog, "Aguarde Estamos Atualizando os filmes...")
        val vodStreams = try { retro.getVodStreams(username, password).body() ?: emptyList() } catch (_: Exception) { emptyList() }

        updateStatus(dialog, "Aguarde Estamos Atualizando as séries...")
        val seriesList: List<Series> = try { retro.getSeries(username, password).body() ?: emptyList() } catch (_: Exception) { emptyList() }

        // Se a chamada de categorias falhar, monta as categorias a partir das próprias séries
        updateStatus(dialog, "Aguarde Estamos Atualizando categorias (Séries)...")
        // The fallback runs only on an exception; a null body still gives an empty list, not
        // derived categories.
        val seriesCats: List<SeriesCategory> = try {
            retro.getSeriesCategories(username, password).body() ?: emptyList()
        } catch (_: Exception) {
            // Example: series with categoryId 5, 5 and 7 give two categories, each named from its
            // first item's categoryName or else "Categoria 5" or "Categoria 7", with -1 as the
            // third argument.
            seriesList.groupBy { it.categoryId }.map { (key, items) ->
                SeriesCategory(key, items.firstOrNull()?.categoryName ?: "Categoria $key", -1)
            }
        }

        // persistir
        updateStatus(dialog, "Aguarde Estamos Salvando os dados...")
        // The user is saved only when present, while the catalogue lists are saved even when
        // empty.
        if (ui != null) {
            SessionStore.saveUser(appContext, ui)
        }
        SessionStore.saveCredentials(appContext, baseUrl, username)
        SessionStore.saveLiveCategories(appContext, liveCats)
        SessionStore.saveLiveStreams(appContext, live)
        SessionStore.saveVodCategories(appContext, vodCats)
        SessionStore.saveVodStreams(appContext, vodStreams)
        SessionStore.saveSeriesList(appContext, seriesList)
        SessionStore.saveSeriesCategories(appContext, seriesCats)

        // UI em memória
        updateStatus(dialog, "Aguarde Estamos Aplicando dados na memória...")
        // currentUser is assigned even when null; live categories go into watchlist and live
        // streams into history, which the completion message then counts as channels.
        SessionState.currentUser = ui
        SessionState.watchlist = liveCats
        SessionState.history = live
        SessionState.vodCategories = vodCats
        SessionState.filmes = vodStreams
        SessionState.series = seriesList
        SessionState.seriesCategories = seriesCats

        // Favoritos são opcionais; falha ao carregar não interrompe o warmup
        updateStatus(dialog, "Aguarde Estamos Carregando seus favoritos...")
        try {
            // Any exception from init is swallowed here, so it never reaches the outer catch.
            SessionState.init(appContext)
        } catch (_: Exception) {}

        // ok is whatever isReady reports after markReady runs.
        markReady()
        val ok = isReady()
        updateStatus(
            dialog,
            "Atualização completa ✅ (Canais: ${SessionState.history.size} | Filmes: ${SessionState.filmes.size} | Séries: ${SessionState.series.size})"
        )
        Log.d(
            "SessionWarmup",
            "fetchAndCacheAll ok=" + ok + " fullWarm=" + fullWarm + " user=" + (SessionState.currentUser != null) +
                    " live=" + SessionState.history.size + " vod=" + SessionState.filmes.size + " series=" + SessionState.series.size +
                    " loadLive=true loadVod=true loadSeries=true"
        )
        ok
    } catch (e: Exception) {
        // Reached by failures outside the per-source try blocks, such as building the client, the
        // user call, the saves or the status updates.
        Log.w("SessionWarmup", "fetchAndCacheAll falhou: " + e.message, e)
        updateStatus(dialog, "Falha ao baixar dados. Entrando mesmo assim...")
        false
    }
}
