/*
 * Filters the film screen as the user types, and acts only after the text has changed. In mode 0
 * it narrows the stream grid across all of the fragment's streams, and an empty query rebuilds the
 * categories and restores the earlier selection. Any other mode narrows the category list by name.
 * Each query is trimmed and lower-cased in the default locale before a substring match.
 */
package app.ui2

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

class SearchTextWatcher(
    private val fragment: FilmesFragment,
    private val mode: Int
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                // Example: " Matrix " becomes "matrix", which matches a stream named "The Matrix
                // Reloaded".
                val query = s.toString().trim().lowercase(Locale.getDefault())
                if (query.isEmpty()) {
                    if (fragment.categories.isNotEmpty()) {
                        // The id is read before setCategories runs, so the selection held before
                        // that call is the one looked up again by id. If no visible category has
                        // that id, nothing is reselected.
                        val selectedId = fragment.selectedCategory?.categoryId
                        fragment.setCategories(fragment.categories)
                        if (selectedId != null) {
                            fragment.visibleCategories
                                .firstOrNull { it.categoryId == selectedId }
                                ?.let { cat ->
                                    fragment.selectedCategory = cat
                                    fragment.showCategoryStreams(cat)
                                }
                        }
                    } else {
                        fragment.selectedCategory?.let { fragment.showCategoryStreams(it) }
                    }
                } else {
                    val filtered =
                        fragment.allStreams.filter { it.name.lowercase(Locale.getDefault()).contains(query) }
                    fragment.filmesAdapter.streams = filtered
                    fragment.filmesAdapter.refresh()
                }
            }
            else -> {
                val query = s.toString().trim().lowercase(Locale.getDefault())
                if (query.isEmpty()) {
                    // categoriesAdapter is nullable, so both branches do nothing while it is
                    // unset.
                    fragment.categoriesAdapter?.updateCategories(fragment.visibleCategories)
                } else {
                    val filtered = fragment.visibleCategories.filter {
                        it.categoryName.lowercase(Locale.getDefault()).contains(query)
                    }
                    fragment.categoriesAdapter?.updateCategories(filtered)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
