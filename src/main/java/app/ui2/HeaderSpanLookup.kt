/*
 * Gives grid span sizes for several brand fragments, choosing the fragment class by type and
 * casting to it, so a type that does not match the fragment's class throws ClassCastException.
 * Types 0 to 4, and every value other than 0 to 5, read the VOD item count and the header's
 * selected flag from that fragment, while type 5 asks the search adapter for the view type
 * instead.
 */
package app.ui2

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

// The series header takes the whole row right after the VOD items; everything else takes one cell.
class HeaderSpanLookup(
    val type: Int,
    val fragment: Fragment
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        when (type) {
            0 -> {
                val f = fragment as DisneyFragment
                val total = f.disneyAdapter.streams.size

                // With 8 VOD items, positions 0 to 7 are VOD cells, and position 8 spans all 6
                // columns while the header is selected.
                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
            1 -> {
                val f = fragment as GloboplayFragment
                val total = f.globoplayAdapter.streams.size

                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
            2 -> {
                val f = fragment as NetflixBrandFragment
                val total = f.netflixAdapter.streams.size

                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
            3 -> {
                val f = fragment as ParamountFragment
                val total = f.paramountAdapter.streams.size

                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
            4 -> {
                val f = fragment as PrimeVideoFragment
                val total = f.primeVideoAdapter.streams.size

                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
            5 -> {
                val f = fragment as SearchFragment
                val adapter = f.searchAdapter

                // Search items of view type 0 take 4 of the columns.
                if (adapter.getItemViewType(position) == 0) 4 else 1
            }
            else -> {
                val f = fragment as StarFragment
                val total = f.starAdapter.streams.size

                if (f.seriesHeaderAdapter.selected && position == total) 6
                else 1
            }
        }
}
