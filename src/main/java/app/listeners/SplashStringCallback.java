/*
 * Kotlin callback that takes a String and shows it as the splash screen's status through
 * SplashActivity.setStatus.
 */
package app.listeners;

import com.example.unitv.activities.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SplashStringCallback implements Function1 {
    public final int kind;
    public final SplashActivity activity;

    public SplashStringCallback(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final Object invoke(Object object) {
        Unit unit = Unit.INSTANCE;
        SplashActivity splashActivity = this.activity;
        int kind = this.kind;
        // The argument is cast to String, so a non-String value throws ClassCastException; the
        // default branch and case 0 both call setStatus, so kind has no effect.
        String status = (String) object;
        switch (kind) {
            default: {
                splashActivity.setStatus(status);
                return unit;
            }
            case 0: 
        }
        splashActivity.setStatus(status);
        return unit;
    }
}
