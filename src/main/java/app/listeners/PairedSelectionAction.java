package app.listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Refreshes two rows of the adapter, the old selection and the new one.
 */
public final class PairedSelectionAction implements Function0 {
    public final int index;
    public final GuideChannelAdapter adapter;
    public final int position;

    public PairedSelectionAction(int index, GuideChannelAdapter adapter, int position) {
        this.index = index;
        this.adapter = adapter;
        this.position = position;
    }

    // Updates the previous item, if there is one, and then the given position.
    public final Object invoke() {
        // An index of -1 means there was no earlier selection, so only the new position is refreshed.
        if (this.index != -1) {
            this.adapter.notifyItemChanged(this.index);
        }
        this.adapter.notifyItemChanged(this.position);
        return Unit.INSTANCE;
    }
}
