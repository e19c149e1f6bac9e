/*
 * Lets the keyboard's Done action submit a PIN change. It passes the three PIN fields, the host
 * activity, the dialog and the status TextView to the static SettingsActivity.changePin.
 */
package app.listeners;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.unitv.activities.SettingsActivity;

/**
 * Keyboard action handler for the settings dialog that holds the new, confirmed and current PIN fields.
 */
public final class PinEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * The fields are held by reference, so changePin reads the text they contain when Done is
     * pressed, not the text they held at construction.
     */
    public final EditText newPinInput;
    public final EditText confirmPinInput;
    public final EditText currentPinInput;
    public final SettingsActivity activity;
    public final Dialog dialog;
    public final TextView statusView;

    public PinEditorActionListener(EditText newPinInput, EditText confirmPinInput, EditText currentPinInput, SettingsActivity activity, Dialog dialog, TextView statusView) {
        this.newPinInput = newPinInput;
        this.confirmPinInput = confirmPinInput;
        this.currentPinInput = currentPinInput;
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning true marks Done as handled; any other action id returns false, so the editor
        // falls back to its default handling for that action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            SettingsActivity.changePin(this.newPinInput, this.confirmPinInput, this.currentPinInput, this.activity, this.dialog, this.statusView);
            return true;
        }
        return false;
    }
}
