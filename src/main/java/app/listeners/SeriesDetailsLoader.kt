package app.listeners

import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the given series on the activity; the true flag is passed as it stands.
 */
class SeriesDetailsLoader(
    private val activity: InfoSeriesActivity,
    private val series: Series
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.loadSeriesInto(series, true)
    }
}
