package app.listeners

import com.example.unitv.activities.GloboplayActivity

/**
 * Fornece, conforme o índice, um dos valores obtidos da GloboplayActivity.
 */
class GloboplayTabProvider(
    private val activity: GloboplayActivity,
    private val index: Int,
) : () -> Any {
    /**
     * Any index other than 0 or 1, including a negative one, maps to a().
     */
    override fun invoke(): Any {
        return when (index) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
