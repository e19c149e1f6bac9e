package app.listeners;

import com.example.unitv.activities.LogoView;

/**
 * Runnable posted for a {@link LogoView}; every mode reloads the logo.
 */
public final class LogoViewRunnable implements Runnable {

    public final int mode;
    public final LogoView logoView;

    public LogoViewRunnable(LogoView logoView, int mode) {
        this.mode = mode;
        this.logoView = logoView;
    }

    @Override
    public void run() {
        // Both branches reload the logo, so the mode value has no effect on behaviour.
        LogoView self = logoView;
        switch (mode) {
            case 0: {
                self.loadLogo();
                break;
            }
            default: {
                self.loadLogo();
                break;
            }
        }
    }
}
