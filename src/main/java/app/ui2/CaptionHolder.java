/*
 * View holder whose whole item view is a single TextView, kept in textView for binding.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CaptionHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public CaptionHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
