/*
 * Handles the search key on two text fields. When the editor reports the search action or an Enter
 * key-down, it hides the keyboard, moves focus to the matching list and consumes the event. Mode 0
 * uses searchEdit and moviesRecycler, and any other mode uses categorySearchEdit and
 * categoriesRecycler.
 */
package app.ui2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchSubmitListener(
    val owner: FilmesFragment,
    val mode: Int
) : TextView.OnEditorActionListener {

    override fun onEditorAction(
        v: TextView?, actionId: Int, event: KeyEvent?
    ) =
        when (mode) {
            0 -> {
                // A null event leaves only actionId to decide, and Enter key-up events return
                // false so they are not consumed.
                if (
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.action == KeyEvent.ACTION_DOWN)
                ) {
                    owner.run {
                        searchEdit.let { hideKeyboard(it) }
                        moviesRecycler.requestFocus()
                    }
                    true
                }
                else
                    false
            }
            else ->
                when {
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                            (event?.keyCode == KeyEvent.KEYCODE_ENTER &&
                                    event.action == KeyEvent.ACTION_DOWN) -> {
                        owner.run {
                            categorySearchEdit.let {
                                hideKeyboard(it)
                            }

                            categoriesRecycler.requestFocus()
                        }

                        true
                    }
                    else ->
                        false
                }
        }
}
