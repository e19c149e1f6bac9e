/*
 * Returns the startup payload from the quickest source that has data. It uses in-memory
 * SessionState when that holds a user and some content, otherwise the SessionStore disk cache, and
 * returns null when neither has enough. Loading messages are shown between the disk reads. Any
 * exception while the payload is built is logged and yields null.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore

internal class ReadCachedPayloadCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(): InitialPayload? {
        return try {
            val hasUser = SessionState.currentUser != null
            val hasContent = SessionState.favorites.isNotEmpty() || SessionState.downloads.isNotEmpty() || SessionState.history.isNotEmpty()
            // In-memory state counts when a user is set and at least one of favorites, downloads
            // or history is non-empty. These three fill the movie, series and stream fields in
            // that order, and fromCache stays false.
            if (hasUser && hasContent) {
                InitialPayload(
                    userInfo = SessionState.currentUser,
                    vodStreams = SessionState.favorites,
                    series = SessionState.downloads,
                    streams = SessionState.history,
                    liveCategories = SessionState.watchlist,
                    vodCategories = SessionState.continueWatching,
                    seriesCategories = SessionState.recentSearches,
                    fromCache = false
                )
            } else {
                this.activity.showLoadingMessage("Lendo cache do usuário...")
                val userInfo = SessionStore.readUserInfo(this.activity)
                this.activity.showLoadingMessage("Lendo cache de filmes e séries...")
                // A missing cached list reads as null and becomes an empty list, so the isNotEmpty
                // checks below work.
                val vodStreams = SessionStore.readVodStreams(this.activity) ?: emptyList()
                val series = SessionStore.readSeries(this.activity) ?: emptyList()
                this.activity.showLoadingMessage("Lendo cache de canais...")
                val streams = SessionStore.readStreams(this.activity) ?: emptyList()
                // The disk cache needs user info and at least one non-empty movie, series or
                // stream list; for example, user info with three empty lists gives null. The
                // category lists are read only once this passes, and they may be empty.
                if (userInfo != null && (vodStreams.isNotEmpty() || series.isNotEmpty() || streams.isNotEmpty())) {
                    InitialPayload(
                        userInfo = userInfo,
                        vodStreams = vodStreams,
                        series = series,
                        streams = streams,
                        liveCategories = SessionStore.readLiveCategories(this.activity) ?: emptyList(),
                        vodCategories = SessionStore.readVodCategories(this.activity) ?: emptyList(),
                        seriesCategories = SessionStore.readSeriesCategories(this.activity) ?: emptyList(),
                        fromCache = true
                    )
                } else null
            }
        } catch (e: Exception) {
            // A failed read here gives the same null result as an empty cache.
            Log.w("MainActivity", "Falha ao montar payload inicial: " + e.message)
            null
        }
    }
}
