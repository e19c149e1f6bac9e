/*
 * Handles keys for several screens, choosing behaviour by a type code and casting the untyped
 * callback to what that code needs. Code 0 takes a no-argument function, 1 a SearchActivity, 2 a
 * ProfileDialogFragment and any other a NetflixFragment. Only ACTION_DOWN events trigger actions.
 * Returning true consumes the key, while unmatched keys fall through to false so default handling
 * goes on.
 */
package app.listeners

import android.view.KeyEvent
import android.view.View
import app.dialogs.ProfileDialogFragment
import app.ui2.NetflixFragment
import com.example.unitv.activities.SearchActivity

class MultiKeyListener(
    private val callback: Any,
    private val type: Int      // Seleciona o tratamento de teclas
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (type) {
            0 -> if (event?.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    (callback as Function0<*>).invoke()
                    return true
                }
            }
            1 -> if (event?.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val act = callback as SearchActivity
                    // Down moves focus into the results only when the adapter holds items; with an
                    // empty list the key is left to default navigation.
                    if (act.searchAdapter.items.isNotEmpty()) {
                        act.rvSearchResult.requestFocus()
                        return true
                    }
                }
            }
            2 -> if (event?.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    (callback as ProfileDialogFragment).closeDialog(true, false)
                    return true
                }
            }
            else -> if (event?.action == KeyEvent.ACTION_DOWN) {
                val fragment = callback as NetflixFragment
                when (keyCode) {
                    // Enter-like keys open search, Down scrolls to the current category and Right
                    // to the current program.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        fragment.showSearchDialog()
                        return true
                    }
                    // Cima e esquerda são consumidas sem ação
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT -> {
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        fragment.scrollToCurrentCategory()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        fragment.scrollToCurrentProgram()
                        return true
                    }
                }
            }
        }
        // Reached for key-up events, unhandled keys, and Down on an empty search list.
        return false
    }
}
