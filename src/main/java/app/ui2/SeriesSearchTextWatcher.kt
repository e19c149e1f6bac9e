/*
 * Filters the series screen as the user types, acting only once the text has changed. Mode 0
 * matches series names against the query and, on an empty query, restores the category list and
 * reapplies the previous category filter. Any other mode narrows the category list shown by
 * categoryAdapter. Queries are trimmed and lowercased with the default locale, and names are
 * lowercased the same way, so matching ignores case and outer spaces.
 */
package app.ui2

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

class SeriesSearchTextWatcher(
    val owner: SeriesFragment,
    val mode: Int
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int, count: Int, after: Int
    ) = Unit

    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                val query =
                    s.toString().trim().lowercase(Locale.getDefault())

                when {
                    query.isEmpty() -> {
                        // With no loaded categories, the current selection, if any, is simply
                        // reapplied.
                        if (owner.allCategories.isNotEmpty()) {
                            val lastCat =
                                owner.selectedCategory?.categoryId

                            owner.populateCategories(
                                owner.allCategories
                            )

                            // The earlier selection is found again by id, and if no entry carries
                            // that id, nothing is reselected and filterSeriesByCategory is not
                            // called.
                            if (lastCat != null) {
                                owner.categories
                                    .firstOrNull {
                                        it.categoryId ==
                                                lastCat
                                    }
                                    ?.let {
                                        owner.selectedCategory = it
                                        owner.filterSeriesByCategory(it)
                                    }
                            }
                        } else {
                            owner.selectedCategory?.let {
                                owner.filterSeriesByCategory(it)
                            }
                        }
                    }
                    else ->
                        owner.allSeries
                            .filter {
                                // For example, typing " Lost " gives the query "lost", which
                                // matches "LOST Girl".
                                it.name.lowercase(Locale.getDefault()).contains(query, false)
                            }
                            .let {
                                owner.seriesAdapter.setItems(it)
                            }
                }
            }
            else -> {
                val query =
                    s.toString().trim().lowercase(Locale.getDefault())

                when {
                    // If categoryAdapter is null, neither branch changes anything.
                    query.isEmpty() ->
                        owner.categoryAdapter?.updateCategories(
                            owner.categories)
                    else ->
                        owner.categoryAdapter?.updateCategories(
                            (owner.categories.filter {
                                it.categoryName.lowercase(Locale.getDefault()).contains(query, false)
                            })
                        )
                }
            }
        }
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int, before: Int, count: Int
    ) = Unit
}
