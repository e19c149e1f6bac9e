package app.listeners

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

internal class StreamFilter(
    private val filterValue: String,
    private val mode: Int
) : (Any?) -> Boolean {
    /**
     * Modes 0 and 2 keep items outside filterValue's category, while modes 1 and 3 keep scored
     * pairs with a positive score, or every pair when filterValue is blank.
     */
    override fun invoke(item: Any?): Boolean {
        return when (this.mode) {
            0 -> {
                val stream = item as VodStream
                FilmeDetalhesActivity.STOP_WORDS
                stream.categoryId != this.filterValue
            }
            1 -> {
                // item must be a Pair whose second value is a Number; any other shape throws
                // ClassCastException.
                val countAndFlag = item as Pair<*, *>
                FilmeDetalhesActivity.STOP_WORDS
                ((countAndFlag.second as Number).toInt() > 0) || this.filterValue.isBlank()
            }
            2 -> {
                val series = item as Series
                InfoSeriesActivity.STOP_WORDS
                series.categoryId != this.filterValue
            }
            else -> {
                val countAndFlag = item as Pair<*, *>
                InfoSeriesActivity.STOP_WORDS
                ((countAndFlag.second as Number).toInt() > 0) || this.filterValue.isBlank()
            }
        }
    }
}
