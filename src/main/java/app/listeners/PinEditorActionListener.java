package app.listeners;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.unitv.activities.SettingsActivity;

/**
 * Keyboard action handler for the settings dialog that holds the URL, user and password fields.
 */
public final class EditorActionListener2 implements TextView.OnEditorActionListener {
    public final EditText urlField;
    public final EditText userField;
    public final EditText passField;
    public final SettingsActivity activity;
    public final Dialog dialog;
    public final TextView submitView;

    public EditorActionListener2(EditText urlField, EditText userField, EditText passField, SettingsActivity activity, Dialog dialog, TextView submitView) {
        this.urlField = urlField;
        this.userField = userField;
        this.passField = passField;
        this.activity = activity;
        this.dialog = dialog;
        this.submitView = submitView;
    }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 6 is the IME "done" action
        if (actionId == 6) {
            // Pressing "done" on the keyboard submits the same fields as the dialog's submit view,
            // and returning true consumes the action. Any other action id returns false so the
            // default handling still runs.
            SettingsActivity.changePin(this.urlField, this.userField, this.passField, this.activity, this.dialog, this.submitView);
            return true;
        }
        return false;
    }
}
