/*
 * Closes a dialog when the Back key is pressed while the dialog has key focus; every other key is
 * left unhandled.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    public final Dialog dialog;

    public BackKeyDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the key-down half of the press triggers, so one press dismisses once, and returning
        // true marks the key as consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
