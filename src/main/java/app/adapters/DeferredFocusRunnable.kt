package app.adapters

import android.view.View
import app.ui.CategoryAdapter

/** Sets a category row's selected state again once the list has finished its layout pass. */
class DeferredFocusRunnable(
    private val view: View,
    private val hasFocus: Boolean,
    private val holder: TextItemViewHolder,
    private val adapter: CategoryAdapter
) : Runnable {
    /**
     * The row also stays selected without focus while the adapter still marks it as the chosen
     * one.
     */
    override fun run() {
        view.isSelected = hasFocus || holder.bindingAdapterPosition == adapter.selectedIndex
    }
}
