/*
 * Holds one row that is nothing but a TextView, stored as textView so the adapter can bind text.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HintHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public HintHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
