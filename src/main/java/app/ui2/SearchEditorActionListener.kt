/*
 * Closes the keyboard and moves focus to the matching list when a ChannelGuideFragment search
 * field submits. Kind 0 serves the category search field and focuses the category list. Any other
 * kind serves the channel search field and focuses the channel list.
 */
package app.ui2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchEditorActionListener(val kind: Int, val owner: ChannelGuideFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(
        textView: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        val handled = when (kind) {
            0 -> {
                // Either the IME search action or a hardware Enter key-down counts as a submit.
                // The Enter key-up returns false, so it is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN)) {
                    val fragment = owner
                    fragment.hideKeyboard(fragment.binding!!.etCategorySearch)
                    fragment.binding!!.categoryRecycler.requestFocus()
                    true
                } else {
                    false
                }
            }

            else -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN)) {
                    val fragment = owner
                    fragment.hideKeyboard(fragment.binding!!.etSearch)
                    fragment.binding!!.recyclerCanais.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
        return handled
    }
}
