package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single value TextView.
 */
public final class ValueHolder extends BaseViewHolder {
    public final TextView textView;

    public ValueHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
