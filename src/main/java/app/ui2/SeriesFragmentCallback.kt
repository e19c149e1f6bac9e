/*
 * Click handlers for SeriesFragment. Picking a category stores it as selectedCategory before
 * filtering by it. Picking a series logs the click and opens InfoSeriesActivity with the Series
 * under "serie".
 */
package app.ui2

import android.content.Intent
import app.adapters.CategoryItem
import app.log.AppLog
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series

val SeriesFragment.onCategoryClick: (CategoryItem) -> Unit
    get() = { category ->
        selectedCategory = category
        filterSeriesByCategory(category)
    }
val SeriesFragment.onSeriesClick: (Series) -> Unit
    get() = { serie ->
        AppLog.log("Clique na série: ", serie.name, "SeriesFragment")

        val intent = Intent(requireContext(), InfoSeriesActivity::class.java)
        intent.putExtra("serie", serie)
        startActivity(intent)
    }
