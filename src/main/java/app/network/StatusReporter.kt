package app.network

import android.content.Context
import android.util.Log

/** What is playing now (title, kind and cover), from the moment a player is ready until it stops. */
object StatusReporter {

    data class NowPlaying(val title: String, val type: String, val coverUrl: String?)

    /**
     * Volatile, so a report made on one thread is seen by readers on another.
     */
    @Volatile
    var current: NowPlaying? = null
        private set

    @JvmStatic
    fun report(context: Context, title: String?, type: String, coverUrl: String?) {
        // A blank title leaves the previous entry in place rather than clearing it.
        if (title.isNullOrBlank()) return
        current = NowPlaying(title, type, coverUrl)
        Log.d("NowPlaying", "$type: $title")
    }

    @JvmStatic
    fun clear() {
        current = null
    }
}
