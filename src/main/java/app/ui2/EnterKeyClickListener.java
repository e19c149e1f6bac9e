/*
 * Turns a key-down of D-pad center, Enter or numpad Enter into a click on the view and consumes
 * it. Key-up events and all other keys are passed on.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyClickListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            view.performClick();
            return true;
        }

        return false;
    }
}
