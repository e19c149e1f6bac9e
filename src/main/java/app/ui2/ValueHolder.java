/*
 * Row holder built around a single TextView item view, stored in textView for binding.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ValueHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public ValueHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
