/*
 * Makes view-type-0 items in the search grid span headerSpan columns and every other item one
 * column.
 */
package app.listeners

import androidx.recyclerview.widget.GridLayoutManager
import com.example.unitv.activities.SearchActivity

class SearchSpanSizeLookup(
    private val activity: SearchActivity,
    private val headerSpan: Int
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
    (if (activity.searchAdapter.getItemViewType(position) == 0) headerSpan else 1)
}
