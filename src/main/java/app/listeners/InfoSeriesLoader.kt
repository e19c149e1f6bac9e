/*
 * Suspend function object that, when run in a coroutine, passes the stored payload (which may be
 * null) to the activity's applyDetails.
 */
package app.listeners

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.utils.ScreenData
import kotlinx.coroutines.CoroutineScope

class InfoSeriesLoader(
    private val activity: InfoSeriesActivity,
    private val payload: ScreenData?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.applyDetails(payload)
    }
}
