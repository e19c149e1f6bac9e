/*
 * Loads movie details from TMDB off the main thread and applies them to the detail screen. On any
 * failure other than cancellation it logs the error. If the cast list is still empty, it then
 * fills the cast from the cast text. Either way, it still loads related movies.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.utils.ScreenData
import com.example.unitv.utils.TmdbSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

/**
 * Executa o fallback de carregamento utilizando o TMDB.
 */
class LoadCastFallbackLambda(
    private val activity: FilmeDetalhesActivity,
    private val title: String,
    private val year: String,
) {
    suspend operator fun invoke() {
        try {
            val result = withContext(Dispatchers.IO) {
                LoadDataLambda(title, year).invoke()
            }
            // A result that is not ScreenData throws here and takes the fallback branch.
            val parsed = result as ScreenData
            activity.applyParsedDetails(parsed)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("FilmeDetalhes", "TMDB fallback falhou: ${e.message}")
            if (activity.castAdapter.items.size == 0) {
                activity.setCastList(TmdbSupport.parseCastList(activity.txtCast.text.toString()))
            }
            activity.loadRelatedMovies(true)
        }
    }
}
