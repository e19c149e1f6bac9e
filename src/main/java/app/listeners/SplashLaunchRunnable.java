/*
 * Runnable that leaves the splash screen for the next screen: kind 0 opens ChangePlaylistActivity
 * and any other kind opens MainActivity.
 */
package app.listeners;

import android.content.Intent;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.activities.SplashActivity;

public final class SplashLaunchRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashLaunchRunnable(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.kind) {
            default: {
                Intent intent = new Intent(splashActivity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task and
                // removes every activity already in it, so Back from the new screen cannot return
                // to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            }
            case 0: 
        }
        // Same launch as the default branch, so the playlist screen also becomes the only activity
        // in its task.
        Intent intent = new Intent(splashActivity, ChangePlaylistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }
}
