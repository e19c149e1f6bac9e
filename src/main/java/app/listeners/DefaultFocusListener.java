/*
 * Focus-change listener whose mode, fixed at construction, picks one focus effect: an instant
 * alpha and scale change, animated scale-ups to 1.05, to 1.2 with a focus background, or to 1.1,
 * the view's selected state, no effect, or an animated scale-and-fade by default.
 */
package app.listeners;

import android.view.View;

import com.example.unitv.R;
import com.example.unitv.activities.PlayerActivity;
import com.example.unitv.activities.VodPlayerActivity;

public final class DefaultFocusListener implements View.OnFocusChangeListener {
    public final int mode;

    public DefaultFocusListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        float toX;
        float toY;
        switch (mode) {
            case 0:
                // Mode 0 sets values immediately: focused views are fully opaque at 108 percent
                // size, unfocused ones at 65 percent alpha and normal size.
                view.setAlpha(focused ? 1.0f : 0.65f);
                view.setScaleX(focused ? 1.08f : 1.0f);
                view.setScaleY(focused ? 1.08f : 1.0f);
                return;
            case 1:
                if (focused) {
                    view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    return;
                }
            case 2:
                if (focused) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    view.setBackgroundResource(R.drawable.bg_tile_focus);
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    // Losing focus sets the background to transparent rather than restoring any
                    // earlier background.
                    view.setBackgroundResource(android.R.color.transparent);
                    return;
                }
            case 3:
                // Only the selected flag changes; size and alpha are left as they are.
                view.setSelected(focused);
                break;
            case 4:
                if (focused) {
                    toX = 1.1f;
                } else {
                    toX = 1.0f;
                }
                if (focused) {
                    toY = 1.1f;
                } else {
                    toY = 1.0f;
                }
                view.animate().scaleX(toX).scaleY(toY).setDuration(150).start();
                return;
            // Modes 5 and 6 leave the view untouched.
            case 5:
                return;
            case 6:
                return;
            default:
                // Any mode above 6 or below 0 animates scale to 1.08 and alpha between 0.92 and
                // 1.0 over 160 ms.
                view.animate().scaleX(focused ? 1.08f : 1.0f).scaleY(focused ? 1.08f : 1.0f).alpha(focused ? 1.0f : 0.92f).setDuration(160).start();
                return;
        }
    }
}
