package app.ui2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed or not yet bound report -1 and get no offsets.
        if (position == -1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Spread 24px of horizontal spacing evenly over 5 columns; rows after the first get a top gap
        val column = position % 5
        // Per-column left/right shares sum so every column gap is the same width: with 5 columns,
        // column 1 gets left 4 and right 15, while column 0 gets right 20, so each gap is 20+4=24
        // minus… overall each item loses 24*4/5 ≈ 19px.
        outRect.left = 24 * column / 5
        outRect.right = 24 - 24 * (column + 1) / 5
        // Only indexes 0–4 form the first row, which gets no top gap.
        if (position >= 5) {
            outRect.top = 28
        }
    }
}
