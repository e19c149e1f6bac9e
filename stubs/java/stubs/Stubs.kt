// Stand-in, not part of the app: see the comment on the class below and the README's "Stand-ins".
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Stand-ins for the servers the app talks to, on this machine's loopback, in-process:
 * - the XC (Xtream Codes) server ([XcStub]) and the remote texts, over plain HTTP on a free port;
 *   its base URL is put in the system property "stub.xc", the remote-texts URL in "unitv.remoteTextsUrl";
 * - over HTTPS on port 443, by Host: the panel (always refuses), the maintenance file, TMDB ([TmdbStub])
 *   and its images. The JVM resolves those hosts to 127.0.0.1 through stubs/hosts and trusts the
 *   certificate the build made (pom.xml: surefire argLine).
 * Everything they answer is computed from the files in stubs/data.
 */
object Stubs {
    val data = File(System.getProperty("stubs.dir", "stubs"), "data")
    private var http: HttpServer? = null

    @Synchronized
    fun start() {
        if (http != null) return
        val xc = XcStub(File(data, "xc.json"))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            handle(ex) {
                if (ex.requestURI.path == "/remote-texts.json") Reply(200, File(data, "remote_texts.json").readBytes(), "application/json")
                else xc.handle(ex.requestURI.path, query(ex))
            }
        }
        server.start()
        http = server
        val base = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("stub.xc", base)
        System.setProperty("unitv.remoteTextsUrl", base + "remote-texts.json")
        if (System.getProperty("unitv.tmdbKey").isNullOrBlank()) System.setProperty("unitv.tmdbKey", "stub-key")
        startHttps()
    }

    private fun startHttps() {
        val keystore = System.getProperty("stubs.keystore") ?: return
        val tmdb = TmdbStub(File(data, "tmdb.json"))
        val server = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: BindException) {
            return // already served by this JVM (another Robolectric sandbox started it)
        }
        val ks = KeyStore.getInstance("PKCS12").apply { FileInputStream(keystore).use { load(it, "changeit".toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, "changeit".toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex ->
            handle(ex) {
                val path = ex.requestURI.path
                when (ex.requestHeaders.getFirst("Host")?.substringBefore(':')) {
                    // The licence server: this device is never registered here.
                    "panel.example" -> Reply.json(403, """{"error":"Dispositivo não autorizado"}""")
                    "player.example" -> if (path == "/ibo4/maintenance.json") Reply(200, File(data, "maintenance.json").readBytes(), "application/json") else Reply.notFound()
                    "api.themoviedb.org" -> tmdb.handle(path, query(ex))
                    "image.tmdb.org" -> Reply(200, File(data, "placeholder.png").readBytes(), "image/png")
                    else -> Reply.notFound()
                }
            }
        }
        server.start()
    }

    private fun query(ex: HttpExchange): Map<String, String> {
        val form = if (ex.requestMethod == "POST") ex.requestBody.readBytes().decodeToString() else ""
        return (listOfNotNull(ex.requestURI.rawQuery, form.takeIf { '=' in it })).flatMap { it.split('&') }
            .filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    private fun handle(ex: HttpExchange, reply: () -> Reply) {
        val r = try { reply() } catch (e: Exception) { Reply.json(500, """{"error":"${e.message}"}""") }
        ex.responseHeaders.add("Content-Type", r.type)
        ex.sendResponseHeaders(r.status, if (r.body.isEmpty()) -1 else r.body.size.toLong())
        if (r.body.isNotEmpty()) ex.responseBody.use { it.write(r.body) }
        ex.close()
    }
}

class Reply(val status: Int, val body: ByteArray, val type: String) {
    companion object {
        fun json(status: Int, text: String) = Reply(status, text.toByteArray(), "application/json; charset=utf-8")
        fun notFound() = json(404, """{"error":"not found"}""")
    }
}
