/*
 * Remembers the last focused item's position. Action 0 stores it in categoryIndex, and any other
 * action stores it in programIndex. Losing focus changes nothing.
 */
package app.ui2

import android.view.View

class FocusPositionTracker(
    private val fragment: NetflixFragment,
    private val view: View,
    private val action: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (action) {
            0 -> {
                if (hasFocus) {
                    val position = androidx.recyclerview.widget.RecyclerView.M(view)
                    // A -1 leaves the stored index untouched, so the last valid position is kept.
                    if (position != -1) {
                        fragment.categoryIndex = position
                    }
                }
            }
            else -> {
                if (hasFocus) {
                    val position = androidx.recyclerview.widget.RecyclerView.M(view)
                    if (position != -1) {
                        fragment.programIndex = position
                    }
                }
            }
        }
    }
}
