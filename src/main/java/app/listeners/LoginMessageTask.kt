package app.listeners

import android.widget.Toast
import com.example.unitv.activities.LoginActivity
import com.example.unitv.utils.RemoteTextManager

/**
 * The key is resolved to text through RemoteTextManager each time the task runs, not when it is
 * built.
 */
class LoginMessageTask(
    private val activity: LoginActivity,
    private val key: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // Mode 0 writes the text into the login status view; every other mode shows a toast.
            0 -> {
                activity.binding.loginStatusText.text = RemoteTextManager.resolve(activity, key)
            }
            else -> {
                Toast.makeText(activity, RemoteTextManager.resolve(activity, key), Toast.LENGTH_LONG).show()
            }
        }
    }
}
