package com.example.unitv.utils

import android.app.Activity
import android.content.Intent
import com.example.unitv.activities.LoginActivity

object Utils {
    /** Opens the login with user and password, in place of this screen. */
    fun openManualLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        // Finished so that Back from the login does not return to this screen.
        activity.finish()
    }
}
