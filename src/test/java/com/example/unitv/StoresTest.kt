package com.example.unitv

import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionWarmup
import com.example.unitv.utils.SessionWarmupState
import com.example.unitv.utils.SortKeySelector
import com.example.unitv.utils.fetchAndCacheAll
import com.example.unitv.utils.warmUpFromDisk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Stubs

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val base get() = System.getProperty("stub.xc")!!

    /**
     * Runs before every test, but Stubs.start() returns at once while its server is up, so all
     * tests share one port and the same property values.
     */
    @Before
    fun startStubs() = Stubs.start()

    @Test
    fun aCatalogueCachedForOneServerAndUserIsNotLoadedForAnother() = runBlocking {
        assertTrue(SessionWarmup.fetchAndCacheAll({ _: String -> }, base, "demo", "demo123", context))
        // Both the memory and the ready flag are emptied, so the check below can only pass from
        // what the previous call cached.
        SessionState.clear(); SessionWarmupState.ready = false
        assertTrue(warmUpFromDisk(SortKeySelector(6), base, "demo", context))
        assertEquals(15, SessionState.filmes.size)

        SessionState.clear(); SessionWarmupState.ready = false
        // Same user on another server URL: the cache written for the first server must not load,
        // and nothing may reach memory.
        assertFalse(warmUpFromDisk(SortKeySelector(6), "http://outro.example:8080/", "demo", context))
        assertTrue(SessionState.filmes.isEmpty())
    }

    @Test
    fun aFavouriteTogglesOnAndOffAndIsKept() {
        assertTrue(FavoritesStore.toggle(context, "5001"))
        assertTrue(FavoritesStore.isFavorite(context, "5001"))
        assertEquals(setOf("5001"), FavoritesStore.load(context))
        assertFalse(FavoritesStore.toggle(context, "5001"))
        assertFalse(FavoritesStore.isFavorite(context, "5001"))
    }

    @Test
    fun thePlaylistsOfThePanelGiveTheFirstServerThatAuthorisesSkippingAnExpiredAccount() = runBlocking {
        val parsed = ServerAuthManager.parseServerUrl("http://xc.example:8080/get.php?username=demo&password=demo123&type=m3u_plus&output=ts")!!
        assertEquals(listOf("http://xc.example:8080/", "demo", "demo123"), listOf(parsed.baseUrl, parsed.username, parsed.password))

        // The first playlist's account is expected to fail, so getting "demo" back shows the
        // entries are tried in order and a failing one is passed over.
        val model = AppInfoModel(result = listOf(
            AppInfoModel.UrlModel("1", "Antigo", base + "get.php?username=antigo&password=antigo123"),
            AppInfoModel.UrlModel("2", "Demo", base + "get.php?username=demo&password=demo123"),
        ))
        val chosen = ServerAuthManager.findAndConnect(context, null, null, model, null)!!
        assertEquals("demo", chosen.candidate.username)
        // The chosen server's base URL must be stored under "baseUrl" in the "UnitVPrefs"
        // preferences.
        assertEquals(base, context.getSharedPreferences("UnitVPrefs", 0).getString("baseUrl", null))
    }

    @Test
    fun aRemoteTextReplacesItsDefaultAndOtherTextsStay() = runBlocking {
        RemoteTextManager.syncIfNeeded(context, true)
        // A text with an entry in the remote texts is replaced; a text without one comes back
        // unchanged.
        assertEquals("Entrar com usuário", RemoteTextManager.resolve(context, "Fazer Login"))
        assertEquals("Texto sem chave", RemoteTextManager.resolve(context, "Texto sem chave"))
    }
}
