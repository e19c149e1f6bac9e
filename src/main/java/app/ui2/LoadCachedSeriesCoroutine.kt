/*
 * Hands lists read from the disk cache to a SeriesFragment. The callable class wraps
 * loadCachedData so it can run as a suspend step. loadCachedData stores both lists on the fragment
 * and then passes the categories to populateCategories.
 */
package app.ui2

import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import kotlinx.coroutines.CoroutineScope

/** The main-thread step of [CacheLoadCoroutine]: applies the lists read from the disk cache. */
class LoadCachedSeriesCoroutine(
    val owner: SeriesFragment,
    val series: List<Series>,
    val categories: List<SeriesCategory>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.loadCachedData(series, categories)
}

fun SeriesFragment.loadCachedData(series: List<Series>, categories: List<SeriesCategory>) {
    // If the fragment was detached while the cache was being read, the lists are dropped and
    // nothing on the fragment changes.
    if (!isAdded) return
    allSeries = series
    allCategories = categories
    Log.d("SeriesFragment", "Total de séries carregadas do cache: ${allSeries.size}")
    Log.d("SeriesFragment", "Total de categorias de Séries carregadas do cache: ${categories.size}")
    populateCategories(categories)
}
