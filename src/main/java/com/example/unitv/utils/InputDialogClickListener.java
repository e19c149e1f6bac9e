/*
 * Captures an input field, context, dialog, callback and text view so that a button click hands
 * them to ParentalControl.submitInput. InputSubmitListener passes the same values from the
 * keyboard's done action, so both paths share one submit routine.
 */
package com.example.unitv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class InputDialogClickListener implements View.OnClickListener {
    public final EditText editText;
    public final Context context;
    public final Dialog dialog;
    public final Function1 callback;
    public final TextView textView;

    public InputDialogClickListener(EditText editText, Context context, Dialog dialog, Function1 function1, TextView textView) {
        this.editText = editText;
        this.context = context;
        this.dialog = dialog;
        this.callback = function1;
        this.textView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view is ignored; only the values captured at construction are submitted.
        ParentalControl.submitInput(this.editText, this.context, this.dialog, this.callback, this.textView);
    }
}
