/*
 * Shows a short toast saying the series information could not be loaded.
 */
package app.ui2

import android.widget.Toast

class SeriesErrorToast(private val owner: SeriesDetailFragment) {
    suspend fun run() {
        Toast.makeText(owner.context, "Erro ao carregar informações da série.", Toast.LENGTH_SHORT).show()
    }
}
