/*
 * Suspend function object that, when run, sets the activity's progress bar to View.GONE, ignoring
 * the scope argument it receives.
 */
package app.listeners

import android.view.View
import com.example.unitv.activities.InfoSeriesActivity
import kotlinx.coroutines.CoroutineScope

class ProgressBarHider(private val activity: InfoSeriesActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val progressBar = activity.progressBar
        progressBar.setVisibility(View.GONE)
    }
}
