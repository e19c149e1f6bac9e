package app.ui

import android.view.View

/** A click that runs [action] (kind 11: the home hero's play). */
class ClickHandler(private val action: () -> Any?, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Whatever the action returns is dropped; the click always counts as handled.
        action()
    }
}
