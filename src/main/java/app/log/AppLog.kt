package app.log

import android.util.Log

/** The app's debug log: one line of prefix and value under a tag. */
object AppLog {
    @JvmStatic
    fun log(prefix: String, value: Any?, tag: String) {
        // Logged at debug level; the value is concatenated, so null prints as "null".
        Log.d(tag, prefix + value)
    }
}
