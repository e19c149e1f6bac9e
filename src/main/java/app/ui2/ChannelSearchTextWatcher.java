/*
 * Forwards the search field's text to the owning ChannelGuideFragment after each edit. A sortOrder
 * of 0 filters categories, and any other value filters channels. The before and during callbacks
 * do nothing in every mode.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

public final class ChannelSearchTextWatcher implements TextWatcher {
    public final int sortOrder;
    public final ChannelGuideFragment owner;

    public ChannelSearchTextWatcher(int callback, ChannelGuideFragment owner) {
        this.sortOrder = callback;
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (this.sortOrder) {
            case 0 -> {
                // A null Editable becomes the empty string, so the filter always receives non-null
                // text.
                String raw = s != null ? s.toString() : null;
                if (raw == null) {
                    raw = "";
                }
                this.owner.filterCategories(raw);
            }
            default -> {
                String raw = s != null ? s.toString() : null;
                if (raw == null) {
                    raw = "";
                }
                // Any sortOrder other than 0, including 1, takes this channel-filtering branch.
                this.owner.filterChannels(raw);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // No work happens before or during a change; only afterTextChanged triggers filtering.
        switch (this.sortOrder) {
            case 0:
                return;
            case 1:
            default:
                return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.sortOrder) {
            case 0:
                return;
            case 1:
            default:
                return;
        }
    }

}
