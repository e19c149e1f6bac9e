/*
 * View holder for a row made of a single TextView, which is kept in textView for binding.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public LabelHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
