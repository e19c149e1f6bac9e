/*
 * Zero-argument function whose result comes from one of three MainActivity methods, picked by
 * mode; any mode other than 0 or 1 uses the third.
 */
package app.listeners

import com.example.unitv.activities.MainActivity
import kotlin.jvm.internal.Lambda

class MainActivityAccessor(
    private val activity: MainActivity,
    private val mode: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
