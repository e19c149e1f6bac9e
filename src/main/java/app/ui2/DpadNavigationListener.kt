/*
 * Handles D-pad key presses on grid items. Action 0 serves the category list and any other action
 * serves the program grid. Returning true consumes the key and keeps focus where it is. Returning
 * false lets the default focus search move focus.
 */
package app.ui2

import android.view.KeyEvent
import android.view.View

class DpadNavigationListener(
    private val fragment: NetflixFragment,
    private val view: View,
    private val action: Int
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (action) {
            0 -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // A result of -1 skips all handling, so the key falls through unconsumed.
                    val position = androidx.recyclerview.widget.RecyclerView.M(view)
                    if (position != -1) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Pressing up on the first category moves focus to the search
                                // layout.
                                if (position == 0) {
                                    fragment.searchFocusLayout.requestFocus()
                                    return true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                val itemCount = fragment.categoryAdapter.items.size
                                // Pressing down on the last category is consumed, so focus cannot
                                // leave the list downward.
                                if (position == itemCount - 1) return true
                            }
                            // Left is always consumed here, because nothing lies to the left of
                            // the category list.
                            KeyEvent.KEYCODE_DPAD_LEFT -> return true
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // Right hands focus over to the program grid.
                                fragment.focusProgramGrid()
                                return true
                            }
                        }
                    }
                }
                return false
            }
            else -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val position = androidx.recyclerview.widget.RecyclerView.M(view)
                    if (position != -1) {
                        // If the grid does not use a GridLayoutManager, no key is consumed.
                        val layoutManager = fragment.programGrid.layoutManager as? androidx.recyclerview.widget.GridLayoutManager
                        if (layoutManager != null) {
                            val spanCount = layoutManager.spanCount
                            val itemCount = fragment.kidsAdapter.streams.size
                            // For example, with spanCount 5, position 7 is in column 2.
                            val column = position % spanCount
                            when (keyCode) {
                                // Pressing up is consumed only on the first row, for example
                                // positions 0 to 4 when spanCount is 5.
                                KeyEvent.KEYCODE_DPAD_UP -> return position < spanCount
                                // Pressing down is consumed when no item lies a full row below.
                                // With 12 streams and spanCount 5, position 8 gives 13 >= 12, so
                                // the key is consumed.
                                KeyEvent.KEYCODE_DPAD_DOWN -> return position + spanCount >= itemCount
                                KeyEvent.KEYCODE_DPAD_LEFT -> {
                                    // Pressing left in the leftmost column goes back through
                                    // scrollCategoryGrid.
                                    if (column == 0) {
                                        fragment.scrollCategoryGrid()
                                        return true
                                    }
                                }
                                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                    // Pressing right stops at the last column and at the final
                                    // item, even when that item sits mid-row.
                                    return column == spanCount - 1 || position == itemCount - 1
                                }
                            }
                        }
                    }
                }
                return false
            }
        }
    }
}
