/*
 * Runnable that, when run, makes a BackgroundView load its background image, so the load can be
 * handed to a handler or view to run later.
 */
package app.listeners;

import com.example.unitv.activities.BackgroundView;

public final class BackgroundViewRunnable implements Runnable {
    public final int kind;
    public final BackgroundView view;

    public BackgroundViewRunnable(BackgroundView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    public final void run() {
        BackgroundView backgroundView = this.view;
        // Every kind value, including 0, ends in the same loadBackgroundImage call, so kind never
        // changes the result.
        switch (this.kind) {
            default: {
                backgroundView.loadBackgroundImage();
                return;
            }
            case 0: 
        }
        backgroundView.loadBackgroundImage();
    }
}
