/*
 * Fetches the short EPG for one live stream and passes its listings to the guide fragment. When
 * the request fails, run logs the status code and error body. Only a 403 whose body carries
 * block-page markers leads on to a second path: it downloads the full XMLTV feed and parses
 * programmes for this channel by name and EPG channel id. Failures on either path end in a message
 * on the view rather than a thrown error, except coroutine cancellation, which propagates.
 */
package app.ui2

import android.util.Log
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.EpgParser
import kotlinx.coroutines.CancellationException

class EpgLoader(private val username: String, private val password: String, private val stream: LiveStream, private val view: ChannelGuideFragment) {
    suspend fun run() {
        try {
            Log.d("EPG_DEBUG", "Chamando API Retrofit para EPG...")
            val httpResponse = RetrofitClient.apiService.getShortEpg(this.username, this.password, streamId = this.stream.streamId)
            if (!httpResponse.isSuccessful()) {
                val code = httpResponse.code()
                val empty = ""
                // The error body can throw while being read. Any failure yields an empty string,
                // which makes the block-page check below false and shows the plain error message.
                val errorText: String = try {
                    val errorBody = httpResponse.errorBody()
                    if (errorBody != null) {
                        errorBody.string() ?: empty
                    } else {
                        empty
                    }
                } catch (ignored: Exception) {
                    empty
                }
                Log.d("EPG_DEBUG", "Código de Resposta HTTP: $code")
                if (!errorText.isBlank()) {
                    // Only the first 1200 characters are logged, so a long HTML error page stays
                    // bounded.
                    Log.e("EPG_DEBUG", "Falha na resposta: " + errorText.take(1200))
                }
                // A 403 carrying a Cloudflare block page falls back to the full XMLTV feed.
                val isCloudflare = code == 403 && (errorText.contains("Cloudflare", true) || errorText.contains(
                    "Attention Required",
                    true
                ) || errorText.contains("/cdn-cgi/", true) || errorText.contains(
                    "Sorry, you have been blocked",
                    true
                ))
                // Any other failure, for example a 500 or a 403 without these markers, stops here
                // and shows the status code.
                if (!isCloudflare) {
                    view.showMessage("Falha ao buscar programação ($code)")
                    return
                }
                Log.w("EPG_DEBUG", "EPG JSON bloqueado (Cloudflare). Tentando XMLTV...")
                val xmlResp = RetrofitClient.apiService.getXmltv(this.username, this.password)
                if (!xmlResp.isSuccessful()) {
                    Log.e("EPG_DEBUG", "XMLTV falhou: code=" + xmlResp.code())
                    view.showMessage("EPG bloqueado (Cloudflare) e XMLTV falhou (" + xmlResp.code() + ")")
                    return
                }
                // This stays empty if the body is null or cannot be read, and the parser then
                // receives empty text.
                var xml = empty
                try {
                    val body = xmlResp.body()
                    val xmlStr: String? = if (body != null) {
                        body.string()
                    } else {
                        null
                    }
                    if (xmlStr != null) {
                        xml = xmlStr
                    }
                } catch (ignored: Exception) {
                }
                Log.d("EPG_DEBUG", "XMLTV OK, len=" + xml.length + " preview=" + xml.take(200))
                var epgChannelId: String? = null
                // If reading the id throws, it stays null and the parser matches on the stream
                // name alone.
                try {
                    epgChannelId = this.stream.epgChannelId
                } catch (ignored: Throwable) {
                }
                // A parse error becomes an empty list, so it ends in the "no EPG" message rather
                // than in the connection-error handler below.
                val progs = try {
                    EpgParser.parseProgrammes(xml, this.stream.name, epgChannelId)
                } catch (parseError: Exception) {
                    Log.e("EPG_DEBUG", "Erro parse XMLTV: " + parseError.message)
                    emptyList()
                }
                if (!progs.isEmpty()) {
                    Log.d("EPG_DEBUG", "EPG XMLTV parse OK: size=" + progs.size)
                    ChannelGuideFragment.updateEpgPreview(this.view, progs)
                    return
                }
                Log.w("EPG_DEBUG", "XMLTV veio, mas não achou programas para este canal.")
                view.showMessage("Programação não disponível (sem epg)")
                return
            }
            // On the success path a null body yields null listings, which are still passed to
            // updateEpgPreview, and the log shows size 0.
            val epgResponse = httpResponse.body()
            val progsFromEpg = epgResponse?.epgListings
            Log.d(
                "EPG_DEBUG",
                "EPG JSON OK: size=" + (if (progsFromEpg != null) progsFromEpg.size else 0)
            )
            ChannelGuideFragment.updateEpgPreview(this.view, progsFromEpg)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("EPG_DEBUG", "Erro de conexão EPG: " + e.message)
            view.showMessage("Erro de conexão com EPG")
        }
    }
}
