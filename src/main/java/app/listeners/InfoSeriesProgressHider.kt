/*
 * Suspend function object that hides the activity's progress bar with View.GONE when run, ignoring
 * the scope argument.
 */
package app.listeners

import android.view.View
import com.example.unitv.activities.InfoSeriesActivity
import kotlinx.coroutines.CoroutineScope

class InfoSeriesProgressHider(private val activity: InfoSeriesActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.progressBar.setVisibility(View.GONE)
    }
}
