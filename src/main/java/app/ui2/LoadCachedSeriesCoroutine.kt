package app.ui2

import android.util.Log
import app.adapters.CategoryItem
import com.example.unitv.models.Series

fun SeriesFragment.loadCachedData(series: List<Series>, categories: List<CategoryItem>) {
    // Skips the update when the fragment is not attached, since populating views then would fail.
    if (!isAdded) return
    allSeries = series
    Log.d("SeriesFragment", "Total de séries carregadas do cache: ${allSeries.size}")
    Log.d("SeriesFragment", "Total de categorias de Séries carregadas do cache: ${categories.size}")
    populateCategories(categories)
}
