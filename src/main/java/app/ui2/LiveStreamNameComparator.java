/*
 * Orders LiveStream objects by ChannelGuideFragment.qualityScore of their names. The two scores
 * are passed to b_2.n with o2's score first. Both sortOrder branches compute the same result.
 */
package app.ui2;

import com.example.unitv.models.LiveStream;

import java.util.Comparator;

public final class LiveStreamNameComparator implements Comparator {
    public final int sortOrder;
    public final ChannelGuideFragment owner;

    public LiveStreamNameComparator(int context, ChannelGuideFragment owner) {
        this.sortOrder = context;
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.sortOrder) {
            case 0 -> {
                // Both arguments are cast to LiveStream, so comparing any other element type
                // throws ClassCastException. Each call scores both names again, so a sort scores
                // each name many times.
                String second = ((LiveStream) o2).getName();
                ChannelGuideFragment owner = this.owner;
                return android.support.v4.media.session.b_2.n(ChannelGuideFragment.qualityScore(owner, second), ChannelGuideFragment.qualityScore(owner, ((LiveStream) o1).getName()));
            }
            default -> {
                String second = ((LiveStream) o2).getName();
                ChannelGuideFragment owner = this.owner;
                return android.support.v4.media.session.b_2.n(ChannelGuideFragment.qualityScore(owner, second), ChannelGuideFragment.qualityScore(owner, ((LiveStream) o1).getName()));
            }
        }
    }
}
