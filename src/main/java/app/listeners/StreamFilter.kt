/*
 * A predicate whose test depends on the mode. Modes 0 and 2 keep movies or series whose category
 * differs from the filter value. Other modes expect a Pair and keep it when its second value is
 * above zero, or keep every pair when the filter value is blank.
 */
package app.listeners

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

internal class StreamFilter(
    private val filterValue: String,
    private val mode: Int
) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean {
        return when (this.mode) {
            0 -> {
                val stream = item as VodStream
                stream.categoryId != this.filterValue
            }
            1 -> {
                // An item that is not a Pair, or a second value that is not a Number, throws
                // ClassCastException; a count of 0 passes only when the filter value is blank.
                val countAndFlag = item as Pair<*, *>
                ((countAndFlag.second as Number).toInt() > 0) || this.filterValue.isBlank()
            }
            2 -> {
                val series = item as Series
                series.categoryId != this.filterValue
            }
            else -> {
                val countAndFlag = item as Pair<*, *>
                ((countAndFlag.second as Number).toInt() > 0) || this.filterValue.isBlank()
            }
        }
    }
}
