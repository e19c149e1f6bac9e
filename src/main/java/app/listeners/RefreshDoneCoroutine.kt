/*
 * Applies a finished refresh to the activity: optional status text, expiry date, the VOD and
 * series rows, favorites and a forced featured refresh, then a toast and, if reloadAfter is set,
 * hiding the overlay.
 */
package app.listeners

import android.widget.Toast
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class RefreshDoneCoroutine(
    private val showMessage: Boolean,
    private val activity: MainActivity,
    private val refreshResult: Pair<List<*>, List<*>>,
    private val reloadAfter: Boolean
) {

    suspend operator fun invoke() {
        if (showMessage) {
            activity.setStatusText("Atualização concluída!")
        }

        activity.updateExpiryDate()
        // The casts are unchecked, so first must hold VodStream items and second Series items.
        activity.populateRecyclers(
            refreshResult.first as List<VodStream>,
            refreshResult.second as List<Series>
        )
        activity.refreshFavorites()
        activity.refreshFeatured(force = true)
        Toast.makeText(activity, "Lista atualizada!", Toast.LENGTH_SHORT).show()

        if (reloadAfter) {
            activity.hideInitialOverlay()
        }
    }
}
