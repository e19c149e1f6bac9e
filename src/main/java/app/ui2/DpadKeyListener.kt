/*
 * Moves focus out of the channel guide's two lists at their edges on D-pad key-down. Kind 0 serves
 * the channel list: up goes to the channel search field, but only from the top, and left goes to
 * the category list. Any other kind serves the category list: up goes to the side button, but only
 * from the top, and right goes to the channel list. Returning true consumes the key, while false
 * leaves focus movement to the RecyclerView.
 */
package app.ui2

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

class DpadKeyListener(val kind: Int, val owner: ChannelGuideFragment) : View.OnKeyListener {
    override fun onKey(
        view: View?,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        val fragment = owner
        when (kind) {
            0 -> {
                // Action 0 is ACTION_DOWN, so key-ups return false. 19 is KEYCODE_DPAD_UP, 21 is
                // KEYCODE_DPAD_LEFT and 22 is KEYCODE_DPAD_RIGHT.
                if (event.action == 0) when (keyCode) {
                    19 -> {
                        val layoutManager = fragment.binding!!.recyclerCanais.layoutManager as LinearLayoutManager
                        // Só sai da lista para cima quando o primeiro item está totalmente visível
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                            return false
                        }
                        fragment.binding!!.etSearch.requestFocus()
                        return true
                    }

                    21 -> {
                        fragment.binding!!.categoryRecycler.requestFocus()
                        return true
                    }
                }

                return false
            }

            else -> {
                if (event.action == 0) when (keyCode) {
                    19 -> {
                        val layoutManager = fragment.binding!!.categoryRecycler.layoutManager

                        val firstVisiblePosition =
                            if (layoutManager is LinearLayoutManager) {
                                layoutManager.findFirstCompletelyVisibleItemPosition()
                            } else {
                                -1
                            }

                        if (firstVisiblePosition > 0) {
                            return false
                        }
                        fragment.binding!!.sideButton.requestFocus()
                        return true
                    }

                    22 -> {
                        fragment.binding!!.recyclerCanais.requestFocus()
                        return true
                    }
                }

                return false
            }
        }
    }
}
