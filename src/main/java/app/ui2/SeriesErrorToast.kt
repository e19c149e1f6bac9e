package app.ui2

import android.widget.Toast

/**
 * Shown when the series info request fails or returns no body.
 */
class SeriesErrorToast(private val owner: SeriesDetailFragment) {
    suspend fun run() {
        // The duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(owner.context, "Erro ao carregar informações da série.", 0).show()
    }
}
