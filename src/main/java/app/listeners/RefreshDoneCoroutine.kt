package app.listeners

import android.widget.Toast
import com.example.unitv.activities.MainActivity

/**
 * Applies a finished refresh; refreshResult holds channels first and movies second.
 */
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

        updateExpiryDate(activity)
        populateRecyclers(
            activity,
            channels = refreshResult.first,
            movies = refreshResult.second
        )
        activity.refreshFavorites()
        // Featured content is fetched again even if already present.
        activity.refreshFeatured(forceFetch = true)
        Toast.makeText(activity, "Lista atualizada!", Toast.LENGTH_SHORT).show()

        // The initial overlay is hidden only when this refresh came from a reload.
        if (reloadAfter) {
            hideInitialOverlay(activity)
        }
    }
}
