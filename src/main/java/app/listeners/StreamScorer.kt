/*
 * Scores a movie (mode 0) or a series (any other mode) against a category id and a set of search
 * terms, and returns the item paired with its score. A category match adds 100, each shared
 * keyword adds 8, and an icon or cover accepted by InfoSeriesActivity.showText adds 12.
 */
package app.listeners

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

internal class StreamScorer(
    private val owner: androidx.appcompat.app.AppCompatActivity,
    private val categoryId: String,
    private val searchTerms: Set<String>,
    private val mode: Int
) : (Any?) -> Any {
    override fun invoke(it: Any?): Any {
        return when (this.mode) {
            0 -> {
                val stream = it as VodStream
                // A blank categoryId never matches, so the 100 points are skipped.
                var score = if (!this.categoryId.isBlank() && stream.categoryId == this.categoryId) 100 else 0
                val text = listOf(stream.name, stream.genre ?: "", stream.cast ?: "", stream.plot ?: "", stream.description ?: "").joinToString(" ")
                // Mode 0 casts the owner to FilmeDetalhesActivity for tokenizing, so it requires
                // that activity as the owner.
                val keywords = (owner as FilmeDetalhesActivity).tokenizeKeywords(text)
                // Only distinct shared terms count. For example, a same-category movie with 3
                // matching keywords and a shown icon scores 100 + 24 + 12 = 136.
                score += (this.searchTerms intersect keywords).size * 8
                if (InfoSeriesActivity.showText(stream.streamIcon)) score += 12
                Pair(stream, score)
            }
            else -> {
                val series = it as Series
                var score = if (!this.categoryId.isBlank() && series.categoryId == this.categoryId) 100 else 0
                val text = listOf(series.name, series.genre ?: "", series.cast ?: "", series.plot ?: "").joinToString(" ")
                // Series keywords come from the static extractKeywords, and series text has no
                // description field.
                val keywords = InfoSeriesActivity.extractKeywords(text)
                score += (this.searchTerms intersect keywords).size * 8
                if (InfoSeriesActivity.showText(series.cover)) score += 12
                Pair(series, score)
            }
        }
    }
}
