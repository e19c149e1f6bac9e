/*
 * Touch handler that blocks dragging on a view while down, up and other actions still reach the
 * view's own handling.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.example.unitv.activities.BannerWebView;

public final class MoveTouchListener implements View.OnTouchListener {
    // Consumes move events (action 2) only.
    public final boolean onTouch(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
