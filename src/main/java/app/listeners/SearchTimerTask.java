package app.listeners;

import android.app.Activity;
import android.text.Editable;

import app.tasks.DispatchRunnable;
import app.ui2.SearchFragment;

import com.example.unitv.activities.SearchActivity;

import java.util.TimerTask;

/**
 * Timer task that hands the typed query back to the UI thread of the search screen.
 *
 * <ul>
 *   <li>mode=0 – the captured object is a {@link SearchActivity}.</li>
 *   <li>other modes – the captured object is a {@link SearchFragment}; nothing happens
 *       when it has no activity.</li>
 * </ul>
 */
public final class SearchTimerTask extends TimerTask {

    /**
     * The captured screen.
     * For mode=0 this is the SearchActivity; otherwise the SearchFragment.
     */
    public final Object context;

    /** The Editable captured from the outer scope. */
    public final Editable query;

    /** 0 = SearchActivity dispatch, otherwise SearchFragment dispatch */
    public final int mode;

    public SearchTimerTask(Object context, Editable query, int mode) {
        this.context = context;
        this.query = query;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The cast depends on mode: passing a fragment with mode 0, or an activity with any other
        // mode, throws ClassCastException.
        switch (mode) {
            case 0: {
                SearchActivity self = (SearchActivity) context;
                Editable captured = query;
                // TimerTask runs on the timer thread, so the query must be handed to the UI thread
                // before any view is touched.
                self.runOnUiThread(new DispatchRunnable(8, self, captured));
                break;
            }

            default: {
                SearchFragment self = (SearchFragment) context;
                // A fragment detached before the timer fires has no activity; the query is then
                // dropped silently instead of dispatched.
                Activity activity = self.getActivity();
                if (activity != null) {
                    Editable captured = query;
                    activity.runOnUiThread(new DispatchRunnable(9, self, captured));
                }
                break;
            }
        }
    }
}
