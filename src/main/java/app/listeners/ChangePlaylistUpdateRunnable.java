/*
 * Runnable that shows an AppInfoModel on a ChangePlaylistActivity and, when refresh is set, also
 * ends the loading state.
 */
package app.listeners;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.models.AppInfoModel;

public final class ChangePlaylistUpdateRunnable implements Runnable {
    public final ChangePlaylistActivity activity;
    public final AppInfoModel info;
    public final boolean refresh;

    public ChangePlaylistUpdateRunnable(ChangePlaylistActivity activity, AppInfoModel info, boolean refresh) {
        this.activity = activity;
        this.info = info;
        this.refresh = refresh;
    }

    public final void run() {
        // The info reaches showAppInfo before setLoading(false) runs; with refresh false the
        // loading state is left as it was.
        this.activity.showAppInfo(this.info);
        if (this.refresh) {
            this.activity.setLoading(false);
        }
    }
}
