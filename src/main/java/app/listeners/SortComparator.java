/*
 * Kind fixes the element type: bare VodStream for 6 and 7, bare Series for 8 and any unlisted
 * kind, and Pairs whose first value is a VodStream for 0 to 2 or a Series for 3 to 5. Kind also
 * fixes the class that inner is cast to and which helper parses the tie-break key. Several kinds
 * cast inner to SortComparator, so instances nest into chains where each level adds one more
 * tie-breaker above a PrimaryComparator or IconSortComparator base. Every tie-break passes the
 * right item's key first, so larger keys sort first.
 */
package app.listeners;

import kotlin.comparisons.ComparisonsKt;

import app.sort.PrimaryComparator;

import com.example.unitv.activities.FilmeDetalhesActivity;
import com.example.unitv.activities.InfoSeriesActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Comparator;

import kotlin.Pair;

// Uses the inner comparator first and breaks ties with a secondary key chosen by kind.
public final class SortComparator implements Comparator {
    /**
     * Must match the element type and the classes of inner and host, because each branch casts
     * them unchecked; a mismatch throws ClassCastException when compare runs.
     */
    public final int kind;
    /**
     * Must be a PrimaryComparator for kinds 0 and 3, an IconSortComparator for 6 and 8, and
     * another SortComparator for every other kind.
     */
    public final Comparator inner;
    /**
     * Supplies the parsing helpers: MainActivity for 7 and the default, InfoSeriesActivity for 4
     * and 5, FilmeDetalhesActivity for 1 and 2. Kinds 0, 3, 6 and 8 call static companion helpers
     * and never read host.
     */
    public final AppCompatActivity host;

    public SortComparator(Comparator comparator, AppCompatActivity activityBase, int kind) {
        this.kind = kind;
        this.inner = comparator;
        this.host = activityBase;
    }

    public final int compare(Object left, Object right) {
        AppCompatActivity activityBase = this.host;
        Comparator comparator = this.inner;
        switch (this.kind) {
            default: {
                // Every branch returns a non-zero inner result unchanged; the secondary key is
                // computed only when inner reports a tie.
                int result = ((SortComparator) comparator).compare(left, right);
                if (result == 0) {
                    Series series = (Series) right;
                    String lastModified = series.getLastModified();
                    // The last-modified string is used when present and the release date
                    // otherwise; for example, a Series with no lastModified is compared by its
                    // release date. A null Long from parseTimestamp goes through compareValues as
                    // smaller than any value, so it ends up last in this descending order.
                    String date = lastModified == null ? series.getReleaseDate() : lastModified;
                    MainActivity mainActivity = (MainActivity) activityBase;
                    Long timestamp = (mainActivity).parseTimestamp(date);
                    Series otherSeries = (Series) left;
                    String otherLastModified = otherSeries.getLastModified();
                    result = ComparisonsKt.compareValues(timestamp, (mainActivity).parseTimestamp(otherLastModified == null ? otherSeries.getReleaseDate() : otherLastModified));
                }
                return result;
            }
            case 8: {
                int result = ((IconSortComparator) comparator).compare(left, right);
                if (result == 0) {
                    Series series = (Series) right;
                    String rating = series.getRating();
                    // Ties fall to a rating built from both the rating text and the 5-based value,
                    // with the higher rating first.
                    Double rating5Based = series.getRating5Based();
                    result = ComparisonsKt.compareValues(MainActivity.Companion.parseRating(rating, rating5Based), MainActivity.Companion.parseRating(((Series) left).getRating(), ((Series) left).getRating5Based()));
                }
                return result;
            }
            case 7: {
                int result = ((SortComparator) comparator).compare(left, right);
                if (result == 0) {
                    // Streams that tie are ordered by their parsed added value, with larger values
                    // first.
                    String added = ((VodStream) right).getAdded();
                    result = ComparisonsKt.compareValues(((MainActivity) activityBase).parseTimestamp(added), ((MainActivity) activityBase).parseTimestamp(((VodStream) left).getAdded()));
                }
                return result;
            }
            case 6: {
                int result = ((IconSortComparator) comparator).compare(left, right);
                if (result == 0) {
                    VodStream vodStream = (VodStream) right;
                    String rating = vodStream.getRating();
                    Double rating5Based = vodStream.getRating5Based();
                    result = ComparisonsKt.compareValues(MainActivity.Companion.parseRating(rating, rating5Based), MainActivity.Companion.parseRating(((VodStream) left).getRating(), ((VodStream) left).getRating5Based()));
                }
                return result;
            }
            case 5: {
                int result = ((SortComparator) comparator).compare(left, right);
                if (result == 0) {
                    // For Pair elements only getFirst() is read; the second value never affects
                    // the order.
                    Series series = (Series) ((Pair) right).getFirst();
                    String lastModified = series.getLastModified();
                    String date = lastModified == null ? series.getReleaseDate() : lastModified;
                    InfoSeriesActivity infoSeriesActivity = (InfoSeriesActivity) activityBase;
                    // Uses the same last-modified-then-release-date fallback as the default kind,
                    // parsed by the InfoSeriesActivity helper instead.
                    Long timestamp = (infoSeriesActivity).parseReleaseTimestamp(date);
                    Series otherSeries = (Series) ((Pair) left).getFirst();
                    String otherLastModified = otherSeries.getLastModified();
                    result = ComparisonsKt.compareValues(timestamp, (infoSeriesActivity).parseReleaseTimestamp(otherLastModified == null ? otherSeries.getReleaseDate() : otherLastModified));
                }
                return result;
            }
            case 4: {
                int result = ((SortComparator) comparator).compare(left, right);
                if (result == 0) {
                    String rating = ((Series) ((Pair) right).getFirst()).getRating();
                    Double rating5Based = ((Series) ((Pair) right).getFirst()).getRating5Based();
                    result = ComparisonsKt.compareValues(((InfoSeriesActivity) activityBase).parseRating(rating, rating5Based), ((InfoSeriesActivity) activityBase).parseRating(((Series) ((Pair) left).getFirst()).getRating(), ((Series) ((Pair) left).getFirst()).getRating5Based()));
                }
                return result;
            }
            case 3: {
                int result = ((PrimaryComparator) comparator).compare(left, right);
                if (result == 0) {
                    String cover = ((Series) ((Pair) right).getFirst()).getCover();
                    // The cover goes through showText before comparison, so the tie is decided by
                    // showText's result rather than by the raw cover text.
                    result = ComparisonsKt.compareValues(InfoSeriesActivity.Companion.showText(cover), InfoSeriesActivity.Companion.showText(((Series) ((Pair) left).getFirst()).getCover()));
                }
                return result;
            }
            case 2: {
                int result = ((SortComparator) comparator).compare(left, right);
                if (result == 0) {
                    String added = ((VodStream) ((Pair) right).getFirst()).getAdded();
                    // Ties fall to the added value as parsed by FilmeDetalhesActivity, with larger
                    // values first.
                    result = ComparisonsKt.compareValues(((FilmeDetalhesActivity) activityBase).parseTimestampMillis(added), ((FilmeDetalhesActivity) activityBase).parseTimestampMillis(((VodStream) ((Pair) left).getFirst()).getAdded()));
                }
                return result;
            }
            case 1: {
                try {
                    int result = ((SortComparator) comparator).compare(left, right);
                    if (result == 0) {
                        // Both rating fields of each Pair's first element feed parseRatingValue,
                        // with the right item's value as the first argument as in every branch.
                        String rating = ((VodStream) ((Pair) right).getFirst()).getRating();
                        Double rating5Based = ((VodStream) ((Pair) right).getFirst()).getRating5Based();
                        result = ComparisonsKt.compareValues(((FilmeDetalhesActivity) activityBase).parseRatingValue(rating, rating5Based), ((FilmeDetalhesActivity) activityBase).parseRatingValue(((VodStream) ((Pair) left).getFirst()).getRating(), ((VodStream) ((Pair) left).getFirst()).getRating5Based()));
                    }
                    return result;
                }
                catch (Throwable throwable) {
                    throw throwable;
                }
            }
            case 0: 
        }
        // Kind 0 mirrors kind 3 for movies: a PrimaryComparator decides first and ties fall to
        // showText of the stream icon.
        int result = ((PrimaryComparator) comparator).compare(left, right);
        if (result == 0) {
            String streamIcon = ((VodStream) ((Pair) right).getFirst()).getStreamIcon();
            result = ComparisonsKt.compareValues(InfoSeriesActivity.Companion.showText(streamIcon), InfoSeriesActivity.Companion.showText(((VodStream) ((Pair) left).getFirst()).getStreamIcon()));
        }
        return result;
    }
}
