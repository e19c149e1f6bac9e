package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single label TextView.
 */
public final class LabelHolder extends BaseViewHolder {
    public final TextView textView;

    public LabelHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
