/*
 * DialogInterface click handler that dismisses the dialog passed to each click rather than a
 * stored one, so a single instance can serve any dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.example.unitv.activities.SettingsActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cases 0 through 6 and the default branch each call dismiss(), so kind, including values
        // outside 0 to 6, never changes the result, and which, the clicked button, is not read.
        switch (this.kind) {
            default: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            case 0: 
        }
        dialogInterface.dismiss();
    }
}
