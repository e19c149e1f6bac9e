/*
 * Handles the error screen's buttons, chosen by an action code: return to login in a fresh task,
 * finish every activity in this task's affinity, or retry with credentials saved in shared
 * preferences. The retry runs in the activity's lifecycleScope, so it is cancelled when the
 * activity is destroyed.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.LoginActivity
import kotlinx.coroutines.launch

class ErrorActionListener(
    private val activity: ErrorActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = activity
        when (action) {
            // 0 = back to login
            0 -> {
                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // pressing back on the login screen cannot return to this error screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }

            // 1 = exit
            1 -> activity.finishAffinity()

            // default retries with the saved credentials
            else -> {
                val sharedPref = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
                val user = sharedPref.getString("username", null)
                val pass = sharedPref.getString("password", null)
                val base = sharedPref.getString("baseUrl", null)

                // The retry needs both user and pass; base may still be null and is passed on
                // unchanged.
                if (!user.isNullOrEmpty() && !pass.isNullOrEmpty()) {
                    activity.lifecycleScope.launch { ReconnectLiveStreams(base, user, pass, activity)() }
                } else {
                    Toast.makeText(activity, "Dados de login ausentes. Faça login novamente.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
