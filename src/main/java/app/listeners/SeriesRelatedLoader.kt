/*
 * Builds up to 18 series related to the one on the info screen. It takes the catalog from session
 * memory or storage, drops the current series, blank names and repeated ids, and picks candidates
 * by category. It then scores, filters and sorts them using keywords gathered from the screen text
 * and the series info.
 */
package app.listeners

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.sort.PrimaryComparator

class SeriesRelatedLoader(
    private val activity: InfoSeriesActivity
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun load(): List<Series> {
        // The in-memory catalog is used first, and a non-empty stored one is cached back into
        // SessionState for later calls.
        val catalog = if (SessionState.downloads.isNotEmpty()) SessionState.downloads
        else SessionStore.loadDownloads(activity)?.also { if (it.isNotEmpty()) SessionState.downloads = it } ?: emptyList()

        if (catalog.isEmpty()) return emptyList()

        val seriesList = catalog.asSequence()
            .filter { it.seriesId != activity.serie.seriesId && !it.name.isBlank() }
            .distinctBy { it.seriesId }
            .toList()
        if (seriesList.isEmpty()) return emptyList()

        val baseCat = activity.serie.categoryId

        // Keywords taken from all known text about the current series, used to score related titles
        val ref = InfoSeriesActivity.extractKeywords(
            listOf(
                activity.serie.name,
                activity.txtGenre.text?.toString() ?: "",
                activity.txtCast.text?.toString() ?: "",
                activity.serie.genre ?: "",
                activity.serie.cast ?: "",
                activity.serie.plot ?: "",
                activity.seriesInfo?.info?.genre ?: "",
                activity.seriesInfo?.info?.cast ?: "",
                activity.seriesInfo?.info?.plot ?: "",
                activity.txtDescription.text?.toString() ?: ""
            ).joinToString(" ")
        )

        // Same-category titles come first. With fewer than 18 of them, up to 220 titles passed by
        // StreamFilter are appended, and with no category the first 260 titles are used.
        val candidates = if (!baseCat.isBlank()) {
            val sameCat = seriesList.filter { it.categoryId == baseCat }
            if (sameCat.size < 18) {
                sameCat + seriesList.asSequence().filter(StreamFilter(baseCat, 2)).take(220).toList()
            } else {
                sameCat
            }
        } else {
            seriesList.take(260)
        }

        val comparator = SortComparator(
            SortComparator(
                SortComparator(PrimaryComparator(7), activity, 3),
                activity,
                4
            ),
            activity,
            5
        )

        // After scoring, each item is a Pair whose first element is the Series, and only that
        // element is kept.
        return candidates.asSequence()
            .map(StreamScorer(activity, baseCat, ref, 1))
            .filter(StreamFilter(baseCat, 3))
            .sortedWith(comparator)
            .map { (it as Pair<*, *>).first as Series }
            .take(18)
            .toList() as List<Series>
    }
}
