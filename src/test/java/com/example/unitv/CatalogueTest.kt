package com.example.unitv

import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AuthCandidate
import com.example.unitv.utils.ServerAuthManager
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import com.example.unitv.utils.SessionWarmup
import com.example.unitv.utils.fetchAndCacheAll
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Stubs
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val base get() = System.getProperty("stub.xc")!!

    @Before
    fun startStubs() = Stubs.start()

    @Test
    fun theCatalogueParsesIntoTheModelsTheScreensRead() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(SessionWarmup.fetchAndCacheAll({ _: String -> }, base, "demo", "demo123", context))

        val movies = SessionState.filmes.associateBy { it.streamId }
        assertEquals(base + "img/missao.png", movies.getValue(5001).streamIcon) // only cover_big given
        assertEquals("mp4", movies.getValue(5003).containerExtension) // no container_extension
        assertEquals("mkv", movies.getValue(5002).containerExtension)
        // History keeps the server's order within a category: the first two of category 1 are 101
        // and 102.
        assertEquals(listOf("101", "102"), SessionState.history.filter { it.categoryId == "1" }.map { it.streamId.toString() }.take(2))
        assertEquals("Estrada Perdida", SessionState.series.first { it.seriesId == 7001 }.name)
        // The movies are written to the disk cache too, not only kept in SessionState.
        assertEquals(15, SessionStore.loadVodStreams(context)!!.size)

        val info = RetrofitClient.getApiForUrl(base).getSeriesInfo("demo", "demo123", "7001").body()!!
        assertEquals("701001", info.episodes!!.getValue("10").first().id)
        assertEquals("mkv", info.episodes!!.getValue("9").first().containerExtension)
    }

    @Test
    fun badCredentialsAndAnAnswerThatIsNotJsonAreRejected() = runBlocking {
        // probeServer gives null when the server refuses the credentials.
        assertNotNull(ServerAuthManager.probeServer(AuthCandidate("1", "XC", base, "demo", "demo123", 0)))
        assertNull(ServerAuthManager.probeServer(AuthCandidate("1", "XC", base, "demo", "errada", 0)))

        // Port 0 lets the system choose a free port. The page answers 200 with HTML, and the probe
        // must still refuse it because it is not JSON.
        val html = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val page = "<html><body>Checking your browser</body></html>".toByteArray()
                ex.sendResponseHeaders(200, page.size.toLong()); ex.responseBody.use { it.write(page) }
            }
            start()
        }
        try {
            assertNull(ServerAuthManager.probeServer(AuthCandidate("2", "CF", "http://127.0.0.1:${html.address.port}/", "demo", "demo123", 0)))
        } finally {
            // Stopped in finally, so a failed assert does not leave the server bound.
            html.stop(0)
        }
    }
}
