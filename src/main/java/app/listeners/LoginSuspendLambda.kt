package app.listeners

import com.example.unitv.activities.LoginActivity
import kotlinx.coroutines.CoroutineScope

// Coroutine block that runs the activity's login with the two given values
internal fun LoginActivity.runLogin(u: String, p: String): suspend CoroutineScope.() -> Unit = {
	loginAndSync(u, p)
}
