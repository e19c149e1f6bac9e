package app.watchers

import android.text.Editable
import android.text.TextWatcher
import app.listeners.SearchTimerTask
import app.ui2.SearchFragment
import com.example.unitv.activities.SearchActivity
import java.util.Timer

/**
 * The search field of the search screen (kind 1: SearchActivity, else SearchFragment): each change
 * waits 400 ms for the next one before the search runs, so typing a word searches once.
 */
class SearchTextWatcher(private val screen: Any, private val kind: Int) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable schedules nothing and leaves the pending search in place.
        val query = s ?: return
        val timer = Timer()
        if (kind == 1) {
            val activity = screen as SearchActivity
            // Timer.cancel drops the pending search and ends its thread, so only a change followed
            // by 400 ms of quiet searches.
            activity.timer?.cancel()
            activity.timer = timer
            timer.schedule(SearchTimerTask(activity, query, 0), DEBOUNCE_MS)
        } else {
            val fragment = screen as SearchFragment
            fragment.debounceTimer?.cancel()
            fragment.debounceTimer = timer
            timer.schedule(SearchTimerTask(fragment, query, 1), DEBOUNCE_MS)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    private companion object {
        const val DEBOUNCE_MS = 400L
    }
}
