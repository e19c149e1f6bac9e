/*
 * Returns the result of one activity method chosen by mode: 0 calls i, 1 calls d, any other value
 * calls a.
 */
package app.listeners

import com.example.unitv.activities.NetflixActivity

class NetflixLambda(
    private val activity: NetflixActivity,
    private val mode: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (mode) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
