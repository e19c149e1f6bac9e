/*
 * One D-pad key listener serves both the FilmesFragment and SeriesFragment search fields. On a
 * key-down for up, down, left or right, it looks up the mapped neighbour view. If that view is
 * visible and focusable, it hides the keyboard through the fragment and moves focus there. mode
 * decides which fragment type the stored fragment is cast to.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class DpadFocusListener implements android.view.View.OnKeyListener {
    /**
     * 0 means the fragment is a FilmesFragment and any other value means SeriesFragment. A
     * mismatch with the real fragment type throws ClassCastException on the first key that gets
     * handled.
     */
    public final int mode;
    public final View upView;
    public final View downView;
    public final View leftView;
    public final View rightView;
    /**
     * Stored as the base Fragment type and cast according to mode when a key is handled.
     */
    public final androidx.fragment.app.Fragment fragment;
    public final EditText input;

    public DpadFocusListener(View upView, View downView, View leftView, View rightView, androidx.fragment.app.Fragment fragment, EditText input, int mode) {
        this.mode = mode;
        this.upView = upView;
        this.downView = downView;
        this.leftView = leftView;
        this.rightView = rightView;
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View target = null;
                    // Unmapped keys leave target null and are not consumed.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP -> target = this.upView;
                        case KeyEvent.KEYCODE_DPAD_DOWN -> target = this.downView;
                        case KeyEvent.KEYCODE_DPAD_LEFT -> target = this.leftView;
                        case KeyEvent.KEYCODE_DPAD_RIGHT -> target = this.rightView;
                    }
                    // A null, hidden or non-focusable neighbour leaves the event to default
                    // handling, so focus never moves to a view that cannot take it.
                    if (target != null && target.getVisibility() == View.VISIBLE && target.isFocusable()) {
                        FilmesFragment fragment = (FilmesFragment) this.fragment;
                        EditText input = this.input;
                        fragment.hideKeyboard(input);
                        target.requestFocus();
                        // Returning true consumes the key-down, so default handling does not also
                        // act on it.
                        return true;
                    }
                }
                return false;
            }
            default: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View target = null;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP -> target = this.upView;
                        case KeyEvent.KEYCODE_DPAD_DOWN -> target = this.downView;
                        case KeyEvent.KEYCODE_DPAD_LEFT -> target = this.leftView;
                        case KeyEvent.KEYCODE_DPAD_RIGHT -> target = this.rightView;
                    }
                    // Same checks as mode 0; only the fragment cast differs.
                    if (target != null && target.getVisibility() == View.VISIBLE && target.isFocusable()) {
                        SeriesFragment fragment = (SeriesFragment) this.fragment;
                        EditText input = this.input;
                        fragment.hideKeyboard(input);
                        target.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
