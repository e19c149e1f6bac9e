/*
 * Click handler for a SeriesFragment dialog button. Mode 0 calls paginateCategories(true) and any
 * other mode calls paginateCategories(false). In both cases the dialog is dismissed after the
 * fragment call returns.
 */
package app.ui2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogButtonClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final SeriesFragment viewModel;
    public final AlertDialog dialog;

    /**
     * The mode is fixed at construction, so each instance always sends the same flag.
     */
    public DialogButtonClickListener(SeriesFragment viewModel, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> {
                this.viewModel.paginateCategories(true);
                this.dialog.dismiss();
            }
            default -> {
                this.viewModel.paginateCategories(false);
                this.dialog.dismiss();
            }
        }
    }
}
