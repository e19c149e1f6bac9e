/*
 * Holds a Dialog reference and acts on it from a view click; the clicked view itself is never
 * read.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.example.unitv.activities.CanaisJogosActivity;
import com.example.unitv.activities.SettingsActivity;

/**
 * Closes the dialog when clicked. The kind value does not change the behaviour.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    /**
     * Read only to pick a switch branch, and every branch dismisses the same dialog.
     */
    public final int kind;
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        // The default branch, case 1 and case 0 all reach dialog.dismiss(), so any int is accepted
        // as a kind.
        switch (this.kind) {
            default: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 0: 
        }
        dialog.dismiss();
    }
}
