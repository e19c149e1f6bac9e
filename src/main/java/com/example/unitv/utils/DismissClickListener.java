/*
 * Click listener that dismisses an AlertDialog, with the branch picked by kind: kind 0 calls
 * dismiss directly, while any other kind wraps dismiss in a try block and logs any Throwable under
 * the "Dialog" tag instead of letting it propagate to the click dispatch.
 */
package com.example.unitv.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;


public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    /**
     * The one-argument form always sets kind 0, the unguarded dismiss.
     */
    public DismissClickListener(AlertDialog dialog) {
        this.kind = 0;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                // Kind 1 and the default branch run the same guarded dismiss.
                Dialog dialog = this.dialog;
                try {
                    dialog.dismiss();
                    return;
                } catch (Throwable th) {
                    android.util.Log.w("Dialog", th);
                    return;
                }
            default:
                Dialog dialog2 = this.dialog;
                try {
                    dialog2.dismiss();
                    return;
                } catch (Throwable th) {
                    android.util.Log.w("Dialog", th);
                    return;
                }
        }
    }

    /**
     * Any kind other than 0 given here selects the guarded, logging dismiss.
     */
    public DismissClickListener(VencimentoAlertHelper helper, AlertDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }
}
