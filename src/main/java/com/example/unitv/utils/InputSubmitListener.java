/*
 * Submits a captured input field, context, dialog, callback and text view to
 * ParentalControl.submitInput when the soft keyboard reports its done action, the keyboard
 * counterpart of the button path in InputDialogClickListener.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class InputSubmitListener implements TextView.OnEditorActionListener {
    public final EditText editText;
    public final Context context;
    public final Dialog dialog;
    public final Function1 callback;
    public final TextView textView;

    public InputSubmitListener(EditText editText, Context context, Dialog dialog, Function1 function1, TextView textView) {
        this.editText = editText;
        this.context = context;
        this.dialog = dialog;
        this.callback = function1;
        this.textView = textView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action id 6 is IME_ACTION_DONE
        if (i == 6) {
            ParentalControl.submitInput(this.editText, this.context, this.dialog, this.callback, this.textView);
            // Returning true consumes the done action so the editor skips its default handling;
            // any other action id returns false and falls through.
            return true;
        }
        return false;
    }
}
