package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single caption TextView.
 */
public final class CaptionHolder extends BaseViewHolder {
    public final TextView textView;

    public CaptionHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
