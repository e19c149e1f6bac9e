package app.ui2

import androidx.recyclerview.widget.GridLayoutManager

/** The search results grid: a section header takes the whole row, a title one column. */
class GridSpanSizeLookup(private val headerSpan: Int, private val fragment: SearchFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (fragment.searchAdapter.getItemViewType(position) == 0) headerSpan else 1
}
