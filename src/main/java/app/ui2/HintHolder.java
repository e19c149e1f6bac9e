package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single hint TextView.
 */
public final class HintHolder extends BaseViewHolder {
    public final TextView textView;

    public HintHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
