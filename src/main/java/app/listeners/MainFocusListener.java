/*
 * Clears MainActivity's isLoaded flag whenever the watched view loses focus; gaining focus changes
 * nothing.
 */
package app.listeners;

import android.view.View;

import com.example.unitv.activities.MainActivity;

/**
 * Focus listener for {@link MainActivity}; losing focus clears the activity's loaded flag.
 */
public final class MainFocusListener implements View.OnFocusChangeListener {

    /**
     * Only switched on in onFocusChange.
     */
    public final int mode;
    public final MainActivity activity;

    public MainFocusListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        MainActivity self = activity;
        // Both branches are identical, so mode 0 and any other value give the same result.
        switch (mode) {
            case 0: {
                if (!hasFocus) {
                    self.isLoaded = false;
                }
                break;
            }
            default: {
                if (!hasFocus) {
                    self.isLoaded = false;
                }
                break;
            }
        }
    }
}
