/*
 * Moves D-pad focus away from the channel search field. On a key-down for down, left or right, it
 * looks up the mapped neighbour view. If that view is visible, it hides the keyboard through the
 * host fragment and focuses the view.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


public final class ArrowKeyNavListener implements View.OnKeyListener {
    public final View downView;
    public final View leftView;
    public final View rightView;
    public final ChannelGuideFragment host;
    public final EditText searchInput;

    public ArrowKeyNavListener(View downView, View leftView, View rightView, ChannelGuideFragment host, EditText searchInput) {
        this.downView = downView;
        this.leftView = leftView;
        this.rightView = rightView;
        this.host = host;
        this.searchInput = searchInput;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View target = null;
            // Up and all other keys leave target null, so they fall through to return false and
            // default handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN -> target = this.downView;
                case KeyEvent.KEYCODE_DPAD_LEFT -> target = this.leftView;
                case KeyEvent.KEYCODE_DPAD_RIGHT -> target = this.rightView;
            }
            if (target != null && target.getVisibility() == View.VISIBLE) {
                EditText input = this.searchInput;
                this.host.hideKeyboard(input);
                // RecyclerView targets get a ViewPostRunnable queued on their message queue, so
                // the work runs later rather than inside this key callback.
                if (target instanceof RecyclerView) {
                    ((RecyclerView) target).post(new ViewPostRunnable(target, 4));
                } else {
                    target.requestFocus();
                }
                return true;
            }
        }
        // Key-up events, unmapped keys and hidden targets are not consumed.
        return false;
    }
}
