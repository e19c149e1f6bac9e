package app.ui2

import com.example.unitv.utils.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads streams and categories from [SessionStore] and applies them to the fragment
 * on the Main dispatcher, only while [FilmesFragment.hasCache] holds.
 */
suspend fun FilmesFragment.loadCachedLists() {
    val streams = SessionStore.loadVodStreams(I()) ?: emptyList()
    val categories = SessionStore.loadVodCategories(I()) ?: emptyList()
    withContext(Dispatchers.Main) {
        // The fragment may have lost its cache while the store was read off the main thread; in
        // that case nothing is applied.
        if (!hasCache()) return@withContext
        allStreams = streams
        android.util.Log.d("FilmesFragment", "Total de streams de VOD (filmes) carregados do cache: ${allStreams.size}")
        android.util.Log.d("FilmesFragment", "Total de categorias de VOD (filmes) carregadas do cache: ${categories.size}")
        setCategories(categories)
    }
}
