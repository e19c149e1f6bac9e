package app.tasks

import android.text.Editable
import app.ui2.SearchFragment
import com.example.unitv.activities.SearchActivity

/** A debounced search reaching the screen: 8 the search screen, 9 the search fragment. */
class DispatchRunnable(private val kind: Int, private val screen: Any, private val query: Editable) : Runnable {
    override fun run() {
        // The Editable is read when this runs, so the search uses the text typed by then.
        if (kind == 8) (screen as SearchActivity).performSearch(query.toString()) else (screen as SearchFragment).updateResults(query.toString())
    }
}
