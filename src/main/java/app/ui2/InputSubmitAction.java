/*
 * Kotlin Function0 that submits a NetflixFragment dialog. Invoking it passes the field's text to
 * filterCategories and then dismisses the dialog.
 */
package app.ui2;

import android.text.Editable;
import android.widget.EditText;

import android.app.Dialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InputSubmitAction implements Function0 {
    public final NetflixFragment viewModel;
    public final EditText input;
    public final Dialog dialog;

    public InputSubmitAction(EditText input, Dialog dialog, NetflixFragment viewModel) {
        this.viewModel = viewModel;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        Editable text = this.input.getText();
        String value;
        if (text != null) {
            value = text.toString();
        } else {
            value = null;
        }

        // A null Editable yields the empty string rather than null.
        if (value == null) {
            value = "";
        }

        this.viewModel.filterCategories(value);
        this.dialog.dismiss();
        // Unit.INSTANCE is the value a Kotlin caller of a function returning Unit expects back.
        return Unit.INSTANCE;
    }
}
