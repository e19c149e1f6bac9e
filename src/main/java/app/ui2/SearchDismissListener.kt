/*
 * When the search dialog is dismissed, hides the keyboard for the search field and posts a focus
 * request to the owner's mGridCategory. Neither step runs if the fragment is no longer attached.
 */
package app.ui2

import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import keyboard.KeyboardUtils

class SearchDismissListener(private val owner: NetflixFragment, editText: EditText) :
    DialogInterface.OnDismissListener {

    private val searchEdit: EditText = editText

    override fun onDismiss(dialog: DialogInterface?) {
        if (owner.isAdded) {
            val manager = KeyboardUtils.getInputMethodManager(owner.requireContext()) as InputMethodManager?
            manager?.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        }
        if (!owner.isAdded) return

        owner.mGridCategory.post {
            owner.mGridCategory.requestFocus()
        }
    }
}
