package app.ui2;

import android.widget.TextView;

import app.sort.BaseViewHolder;

/**
 * View holder for a single detail TextView.
 */
public final class DetailHolder extends BaseViewHolder {
    public final TextView textView;

    public DetailHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
