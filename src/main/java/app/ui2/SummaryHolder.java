/*
 * View holder whose item view is a lone TextView, kept in textView so text can be bound.
 */
package app.ui2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SummaryHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public SummaryHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
