/*
 * Maps an integer action code to one of three DisneyActivity calls and returns that call's result
 * when invoked as a function.
 */
package app.listeners

import com.example.unitv.activities.DisneyActivity

class DisneyActionListener(
    private val action: Int,
    private val activity: DisneyActivity
) : () -> Any? {
    override fun invoke(): Any? {
        return when (action) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
