/*
 * Builds the related-movie list on the Default dispatcher. Back in the caller's context, it
 * replaces the adapter's items and shows the header and list only when the list is non-empty.
 */
package app.listeners

import android.view.View
import com.example.unitv.activities.FilmeDetalhesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carrega filmes relacionados e atualiza a lista da tela.
 */
class LoadRelatedMoviesLambda(private val activity: FilmeDetalhesActivity) {
    suspend operator fun invoke() {
        val newItems = withContext(Dispatchers.Default) {
            SimilarStreamsCoroutine(activity).invoke()
        }
        // UI updates are skipped if the screen is closing, since the list can arrive after the
        // activity is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.relatedMoviesAdapter.items = newItems
        activity.relatedMoviesAdapter.notifyDataSetChanged()

        val hasItems = newItems.isNotEmpty()
        activity.txtRelatedMovies.visibility = if (hasItems) View.VISIBLE else View.GONE
        activity.recyclerRelatedMovies.visibility = if (hasItems) View.VISIBLE else View.GONE
    }
}
