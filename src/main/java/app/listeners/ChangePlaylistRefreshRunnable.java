/*
 * Runnable that turns off the loading state of a ChangePlaylistActivity when it runs.
 */
package app.listeners;

import com.example.unitv.activities.ChangePlaylistActivity;

public final class ChangePlaylistRefreshRunnable implements Runnable {
    public final int kind;
    public final ChangePlaylistActivity activity;

    public ChangePlaylistRefreshRunnable(ChangePlaylistActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void run() {
        ChangePlaylistActivity changePlaylistActivity = this.activity;
        // The default branch and case 0 both call setLoading(false), so the kind passed to the
        // constructor has no effect on what run does.
        switch (this.kind) {
            default: {
                changePlaylistActivity.setLoading(false);
                return;
            }
            case 0: 
        }
        changePlaylistActivity.setLoading(false);
    }
}
