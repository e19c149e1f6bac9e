package app.listeners

import com.example.unitv.activities.PrimeVideoActivity

/** Zero-argument provider that returns one of three activity values selected by kind. */
internal class PrimeVideoCallback(
    private val activity: PrimeVideoActivity,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Any kind other than 0 or 1 selects a().
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
