/*
 * Click handler for a row of quality badges: the index fixed at construction picks a VideoQuality,
 * 0 for SD, 1 for HD and 2 for FHD, and passes it to the activity's selectQuality.
 */
package app.listeners;

import android.view.View;

import com.example.unitv.activities.PlayerActivity;

public final class BadgeClickListener implements View.OnClickListener {
    public final int index;
    public final PlayerActivity activity;

    public BadgeClickListener(PlayerActivity playerActivity, int index) {
        this.index = index;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        switch (index) {
            case 0:
                playerActivity.selectQuality(VideoQuality.SD);
                return;
            case 1:
                playerActivity.selectQuality(VideoQuality.HD);
                return;
            case 2:
                playerActivity.selectQuality(VideoQuality.FHD);
                return;
            // Any other index, negative ones included, selects HEVC.
            default:
                playerActivity.selectQuality(VideoQuality.HEVC);
                return;
        }
    }
}
