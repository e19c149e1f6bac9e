/*
 * View holder that wraps a single TextView as its entire row, exposed as textView for binding.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public DetailHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
