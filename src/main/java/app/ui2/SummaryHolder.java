package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single summary TextView.
 */
public final class SummaryHolder extends BaseViewHolder {
    public final TextView textView;

    public SummaryHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
