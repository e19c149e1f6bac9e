/*
 * Logs the exception message and shows a short toast reporting a connection error while loading
 * episodes.
 */
package app.ui2

import android.util.Log
import android.widget.Toast

class SeriesConnectionErrorToast(private val error: Exception, private val owner: SeriesDetailFragment) {
    suspend fun run() {
        Log.e("SeriesDetalhe", "Erro: " + this.error.message)
        Toast.makeText(owner.context, "Erro de conexão ao carregar episódios", Toast.LENGTH_SHORT).show()
    }
}
