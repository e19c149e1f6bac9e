/*
 * Click handler for a FilmesFragment dialog button. Mode 0 calls filterCategories(true) and any
 * other mode calls filterCategories(false). In both cases the dialog is dismissed after the
 * fragment call returns.
 */
package app.ui2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ConfirmDialogClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final FilmesFragment viewModel;
    public final AlertDialog dialog;

    /**
     * The mode is fixed at construction, so each instance always sends the same flag.
     */
    public ConfirmDialogClickListener(FilmesFragment viewModel, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0 -> {
                this.viewModel.filterCategories(true);
                this.dialog.dismiss();
            }
            default -> {
                this.viewModel.filterCategories(false);
                this.dialog.dismiss();
            }
        }
    }
}
