/*
 * Dispatches main-screen actions through one Function1, with the branch picked by an action code
 * fixed at construction. Each branch casts the untyped argument to the type it expects. It then
 * opens another activity with extras, updates the hero area on MainActivity, or shows a toast.
 * Live channels play through stream URLs built from credentials saved in shared preferences, so
 * those must be stored before action 1 runs.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.EpgGuideActivity
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

// ===== LISTENER CLICK =====
class MainActivityActionHandler(
    private val activity: MainActivity,
    private val actionType: Int     // Seleciona a ação executada por invoke
) : Function1<Any?, Unit> {

    /**
     * The argument must match the code: HomeMenuItem for 0, LiveStream for 1, String for 2,
     * VodStream for 3 and 4, and Series for 5 and any other code. A mismatch throws
     * ClassCastException.
     */
    override fun invoke(param: Any?) {
        when (actionType) {
            0 -> {
                val item = param as HomeMenuItem
                // Ids not matched here do nothing. The canais, filmes and series entries check
                // their remoteBlocker flag and show the blocked message instead of opening the
                // screen.
                when (item.id) {
                    "kids" -> {
                        activity.refreshFeatured(false)
                        val intent = Intent(activity, KidsActivity::class.java)
                        // The no-animation flag and overridePendingTransition(0, 0) together
                        // suppress the transition when the kids screen opens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(0, 0)
                    }
                    "canais" -> if (!activity.remoteBlocker.liveBlocked) activity.startActivity(Intent(activity, CanaisActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                    "filmes" -> if (!activity.remoteBlocker.moviesBlocked) activity.startActivity(Intent(activity, FilmesActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                    "series" -> if (!activity.remoteBlocker.seriesBlocked) activity.startActivity(Intent(activity, SeriesActivity::class.java)) else activity.remoteBlocker.showBlockedMessage()
                    "esportes" -> activity.startActivity(Intent(activity, CanaisJogosActivity::class.java))
                    "programacoes" -> activity.startActivity(Intent(activity, EpgGuideActivity::class.java))
                    "change" -> activity.startActivity(Intent(activity, ChangePlaylistActivity::class.java))
                    "exit" -> activity.showConfirmDialog()
                }
            }
            1 -> {
                val channel = param as LiveStream
                val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                val u = prefs.getString("username", "") ?: ""
                val p = prefs.getString("password", "") ?: ""
                val baseUrl = prefs.getString("baseUrl", "") ?: ""
                // A missing preference becomes an empty string, so any absent username, password
                // or base URL shows the error toast and nothing plays.
                if (u.isEmpty() || p.isEmpty() || baseUrl.isEmpty()) {
                    Toast.makeText(activity, "Erro de credenciais", Toast.LENGTH_SHORT).show()
                } else {
                    val uri = Uri.parse(baseUrl)
                    // Only the scheme and authority of the saved base URL are kept, so any path in
                    // it is dropped, and a missing scheme defaults to http. For example, scheme
                    // http, authority h:8080, user u, password p and streamId 42 give path
                    // live/u/p/42.m3u8 on h:8080 over http.
                    val scheme = uri.scheme ?: "http"
                    val host = uri.authority ?: ""
                    val primary = "$scheme://$host/live/$u/$p/${channel.streamId}.m3u8"
                    // The fallback swaps http for https on the same path; for any other scheme it
                    // is the primary URL again.
                    val fallback = if (scheme == "http") "https://$host/live/$u/$p/${channel.streamId}.m3u8" else primary
                    activity.startActivity(Intent(activity, PlayerActivity::class.java).apply {
                        putExtra("extra_primary_url", primary)
                        putExtra("extra_fallback_url", fallback)
                        putExtra("extra_keep_shared_player", false)
                        putExtra("extra_start_position", 0L)
                        putExtra("extra_channel_name", channel.name)
                        putExtra("extra_channel_icon", channel.streamIcon)
                    })
                }
            }
            2 -> Toast.makeText(activity, param as String, Toast.LENGTH_LONG).show()
            3 -> {
                // Codes 3 and 5 only update MainActivity's hero area, setting heroSelectedByUser
                // first, while 4 and the default open detail screens.
                activity.heroSelectedByUser = true
                activity.showVodHero(param as VodStream)
            }
            4 -> {
                val movie = param as VodStream
                activity.startActivity(Intent(activity, FilmeDetalhesActivity::class.java).apply {
                    putExtra("extra_vod_name", movie.name)
                    putExtra("extra_vod_id", movie.streamId)
                    putExtra("extra_vod_ext", movie.containerExtension)
                })
            }
            5 -> {
                activity.heroSelectedByUser = true
                activity.showSeriesHero(param as Series)
            }
            else -> {
                val series = param as Series
                // Passing the Series object itself as the serie extra needs Series to be
                // Serializable or Parcelable.
                activity.startActivity(Intent(activity, InfoSeriesActivity::class.java).apply { putExtra("serie", series) })
            }
        }
    }
}
