package app.listeners;

import android.view.View;

import com.example.unitv.activities.MainActivity;

/**
 * Focus listener for {@link MainActivity}; losing focus clears the activity's loaded flag.
 */
public final class MainFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final MainActivity activity;

    public MainFocusListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        MainActivity self = activity;
        switch (mode) {
            // Regaining focus leaves isLoaded untouched; only losing focus clears it, in every
            // mode.
            case 0: {
                if (!hasFocus) {
                    self.isLoaded = false;
                } else {
                    // Assigned only to a local and discarded, so this branch has no effect.
                    int tail = MainActivity.DEFAULT_ZERO;
                }
                break;
            }
            default: {
                if (!hasFocus) {
                    self.isLoaded = false;
                } else {
                    int tail = MainActivity.DEFAULT_ZERO;
                }
                break;
            }
        }
    }
}
