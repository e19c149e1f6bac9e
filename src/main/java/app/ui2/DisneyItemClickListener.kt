package app.ui2

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** A title of the Disney screen chosen: 0 a movie plays, 1 a series opens. */
class DisneyItemClickListener(private val fragment: DisneyFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        // Any kind other than 0 casts to Series; an item of the wrong type throws
        // ClassCastException.
        if (kind == 0) fragment.onVodContentClick(item as VodStream) else fragment.onSeriesContentClick(item as Series)
    }
}
