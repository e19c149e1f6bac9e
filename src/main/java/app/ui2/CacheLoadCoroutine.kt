/*
 * Reads the cached series and series categories through SessionStore, using empty lists when
 * either load returns null, then runs LoadCachedSeriesCoroutine with both lists on the main
 * dispatcher.
 */
package app.ui2

import com.example.unitv.utils.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheLoadCoroutine(
    val owner: SeriesFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // requireContext throws if owner is no longer attached.
        val seriesJson =
            SessionStore
                .loadSeries(owner.requireContext())
                ?: emptyList()

        val categoriesJson =
            SessionStore
                .loadSeriesCategories(owner.requireContext())
                ?: emptyList()

        withContext(
            Dispatchers.Main,
            LoadCachedSeriesCoroutine(owner, seriesJson, categoriesJson)
        )
    }
}
