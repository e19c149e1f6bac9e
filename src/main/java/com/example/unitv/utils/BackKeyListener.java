/*
 * Dismisses a dialog when the back key goes down and reports false to a callback, consuming that
 * event; every other key event is left to the dialog.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final Dialog dialog;
    public final Function1 callback;

    public BackKeyListener(Dialog dialog, Function1 function1) {
        this.dialog = dialog;
        this.callback = function1;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
        // On back key press, close the dialog and pass false to the callback
        if (event.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
            // Dismissing first means the callback runs with the dialog already closed.
            this.dialog.dismiss();
            this.callback.invoke(Boolean.FALSE);
            return true;
        }
        // Returning false leaves all other events, including the back key's ACTION_UP, to the
        // dialog's own key handling.
        return false;
    }
}
