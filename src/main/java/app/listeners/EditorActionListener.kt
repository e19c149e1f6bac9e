/*
 * Routes keyboard editor actions to one of three targets, chosen by the integer kind given at
 * construction. Each branch decides whether the action counts as a submit, then runs the target's
 * search or callback. It returns true only when it handled the action, so any other action is left
 * to the TextView's default handling.
 */
package app.listeners

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.ui2.InputSubmitAction
import app.ui2.SearchFragment
import com.example.unitv.activities.SearchActivity

/**
 * target must match kind: a SearchActivity for 0, an InputSubmitAction for 1, and a SearchFragment
 * otherwise. A mismatch throws ClassCastException on the first submit.
 */
class EditorActionListener(
    private val target: Any,
    private val kind: Int
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean = when (kind) {
        // 0 = SearchActivity
        0 -> {
            // Enter counts only on ACTION_DOWN, so a hardware key press that sends both down and
            // up runs one search, not two.
            val shouldSearch = (i == EditorInfo.IME_ACTION_SEARCH) ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (shouldSearch) {
                (target as SearchActivity).apply {
                    pendingScrollToTop = true
                    performSearch(inputSearch.text.toString())
                    hideKeyboard()
                }
                true
            } else {
                false
            }
        }

        // 1 = submit callback
        1 -> {
            // Unlike the two search branches, IME_ACTION_DONE also submits here.
            val triggered = i == EditorInfo.IME_ACTION_SEARCH ||
                i == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
            if (triggered) (target as InputSubmitAction).invoke()
            triggered
        }

        // anything else = SearchFragment
        else -> {
            val shouldSearch = (i == EditorInfo.IME_ACTION_SEARCH) ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)

            if (shouldSearch) {
                val fragment = target as SearchFragment
                // A null editable is searched as an empty query rather than skipped.
                val query = fragment.inputSearch.text?.toString() ?: ""
                fragment.updateResults(query)

                // Hide the soft keyboard
                try {
                    // requireContext throws when the fragment is detached; the catch then skips
                    // hiding the keyboard, and the search has already run.
                    val imm = fragment.requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.inputSearch.windowToken, 0)
                } catch (_: Exception) {}

                true
            } else {
                false
            }
        }
    }
}
