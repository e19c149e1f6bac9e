/*
 * Forwards a click to the static SettingsActivity.changePin together with the three PIN fields,
 * the activity, the dialog and the status view it was built with. The whole PIN change happens in
 * that method.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.unitv.activities.SettingsActivity;

/**
 * Click listener that passes the dialog's fields to {@link SettingsActivity#changePin}.
 */
public final class SettingsSaveListener implements View.OnClickListener {

    public final EditText newPinInput;
    public final EditText confirmPinInput;
    public final EditText currentPinInput;
    public final SettingsActivity activity;
    public final Dialog dialog;
    public final TextView statusView;

    public SettingsSaveListener(EditText newPinInput, EditText confirmPinInput, EditText currentPinInput, SettingsActivity activity, Dialog dialog, TextView statusView) {
        this.newPinInput = newPinInput;
        this.confirmPinInput = confirmPinInput;
        this.currentPinInput = currentPinInput;
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        // The inputs are passed as views, not text, so changePin can read whatever the user has
        // typed by the time of the click.
        SettingsActivity.changePin(newPinInput, confirmPinInput, currentPinInput, activity, dialog, statusView);
    }
}
