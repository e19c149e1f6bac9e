/*
 * Prepares a NetflixFragment input dialog once it has been shown. The window gets a transparent
 * background and soft-input settings. Then, only when viewModel.o() returns true, a DispatchTask
 * for the input field is posted.
 */
package app.ui2;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.tasks.DispatchTask;

public final class DialogShowListener implements android.content.DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final NetflixFragment viewModel;
    public final EditText input;

    public DialogShowListener(EditText input, AlertDialog dialog, NetflixFragment viewModel) {
        this.dialog = dialog;
        this.viewModel = viewModel;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Each getWindow result is null-checked, so a dialog without a window simply skips the
        // styling.
        Window window = this.dialog.getWindow();
        if (window != null) {
            // Remover background padrão
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        Window dialogWindow = this.dialog.getWindow();
        if (dialogWindow != null) {
            // Liberar o teclado virtual para o campo e mantê-lo visível
            int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            dialogWindow.clearFlags(flags);
            // ADJUST_RESIZE makes the window shrink for the keyboard instead of letting the
            // keyboard cover the field.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        EditText field = this.input;
        if (!viewModel.o()) {
            return;
        }
        // Posting queues the DispatchTask on the field's message queue, so it runs only after this
        // onShow call has returned.
        field.post(new DispatchTask(17, field, viewModel));
    }
}
