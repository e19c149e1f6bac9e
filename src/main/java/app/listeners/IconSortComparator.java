/*
 * Orders VodStream items (kind 0) or Series items (any other kind) by what
 * MainActivity.isValidText returns for each item's icon or cover. SortComparator uses it as the
 * inner comparator in kinds 6 and 8 and breaks its ties.
 */
package app.listeners;

import kotlin.comparisons.ComparisonsKt;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import java.util.Comparator;

public final class IconSortComparator implements Comparator {
    public final int kind;
    public final MainActivity activity;

    public IconSortComparator(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // Arguments are passed in reverse order, so the ordering is descending.
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            // compareValues places null before any non-null value, so because the arguments are
            // swapped, a null result sorts last.
            default: {
                Series series = (Series) right;
                return ComparisonsKt.compareValues((this.activity).isValidText(series.getCover()), (this.activity).isValidText(((Series) left).getCover()));
            }
            case 0: 
        }
        VodStream vodStream = (VodStream) right;
        return ComparisonsKt.compareValues((this.activity).isValidText(vodStream.getStreamIcon()), (this.activity).isValidText(((VodStream) left).getStreamIcon()));
    }
}
