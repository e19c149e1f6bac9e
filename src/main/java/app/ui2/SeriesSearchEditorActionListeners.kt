/*
 * Editor action listeners for SeriesFragment's two search boxes. Each one treats the keyboard's
 * search action, or an Enter key-down, as a submit. It then hides the keyboard for its own input
 * and moves focus to the matching list: seriesRecyclerView for the series input,
 * categoryRecyclerView for the category input.
 */
package app.ui2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

val SeriesFragment.searchEditorActionListener: TextView.OnEditorActionListener
    get() = TextView.OnEditorActionListener { _, actionId, event: KeyEvent? ->
        val isEnter = (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (isEnter) {
            hideKeyboard(searchInput)
            seriesRecyclerView.requestFocus()
            // Returning true consumes the action. Any other action, including Enter key-up,
            // returns false and keeps the default handling.
            true
        } else false
    }

val SeriesFragment.categorySearchEditorActionListener: TextView.OnEditorActionListener
    get() = TextView.OnEditorActionListener { _, actionId, event: KeyEvent? ->
        val isEnter = (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (isEnter) {
            hideKeyboard(categorySearchInput)
            categoryRecyclerView.requestFocus()
            true
        } else false
    }
