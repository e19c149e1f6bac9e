package app.ui2

import androidx.recyclerview.widget.GridLayoutManager

/** The search grid's cells: a header takes the whole row, a title one cell. */
class GridSpanSizeLookup(private val kind: Int, private val fragment: SearchFragment) : GridLayoutManager.SpanSizeLookup() {
    /**
     * With 4 spans, a header returns 4 and fills its row, while each title returns 1.
     */
    override fun getSpanSize(position: Int): Int =
        if (fragment.searchAdapter.getItemViewType(position) == 0) (fragment.rvSearchResult.layoutManager as GridLayoutManager).spanCount else 1
}
