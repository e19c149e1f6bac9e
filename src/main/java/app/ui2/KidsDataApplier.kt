/*
 * Builds the kids catalogue from the cached VOD categories. It drops adult-flagged categories and
 * stream names, and drops any category left with no streams. The filtering runs on a background
 * dispatcher. The result is then pushed into the fragment's maps, adapters and views. It must be
 * called from a coroutine, and it returns early if the fragment has detached meanwhile.
 */
package app.ui2

import android.view.View
import com.example.unitv.activities.KidsActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

class KidsDataApplier(private val fragment: NetflixFragment) {
    
    suspend fun applyKidsData() {
        // The filtering runs on Dispatchers.Default. Only the final Triple crosses back to the
        // caller's context.
        val data = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
            val categoryCache = com.example.unitv.utils.VodCategoryCache.loadCategories(
                fragment.requireContext(),
                fetchIfMissing = false
            )
            val baseCategories: List<VodCategory> = categoryCache.categories
            val sourceStreamsByCategory = categoryCache.streamsByCategory
            val tempKidsCategories = ArrayList<VodCategory>(baseCategories.size)
            // The LinkedHashMap keeps streams in the same order as the kept categories.
            val articlePrograms = LinkedHashMap<String, List<VodStream>>(sourceStreamsByCategory.size)
            val normalizedNames = HashMap<String, String>(baseCategories.size)
            for (category in baseCategories) {
                val pattern = category.categoryName
                // A flagged category is skipped whole. Otherwise its streams are filtered one by
                // one by name.
                if (!fragment.isAdultContent(pattern)) {
                    val streamsForKids = sourceStreamsByCategory[pattern] ?: emptyList()
                    if (streamsForKids.isNotEmpty()) {
                        val filteredList = ArrayList<VodStream>(streamsForKids.size)
                        for (stream in streamsForKids) {
                            if (!fragment.isAdultContent(stream.name)) {
                                filteredList.add(stream)
                            }
                        }
                        // A category survives only if at least one stream remains. For example, a
                        // category whose 3 streams are all flagged is omitted.
                        if (filteredList.isNotEmpty()) {
                            tempKidsCategories.add(category)
                            articlePrograms[pattern] = filteredList
                            normalizedNames[pattern] = fragment.normalizeText(pattern)
                        }
                    }
                }
            }
            Triple(tempKidsCategories, articlePrograms, normalizedNames)
        }

        // Code after the suspension point may run after the fragment left its activity, so no
        // views are touched then.
        if (!fragment.isAdded || fragment.view == null) return

        val kidsCategories = data.first
        val categoryPrograms = data.second
        val normalizedNames = data.third
        // Each map is cleared and then refilled, so entries from an earlier load do not linger.
        fragment.categoryPrograms.clear()
        fragment.categoryPrograms.putAll(categoryPrograms)
        fragment.categoryNameCache.clear()
        fragment.categoryNameCache.putAll(normalizedNames)
        fragment.allCategories = kidsCategories
        // The search is reset, so the filtered list equals the full kids list.
        fragment.searchQuery = ""
        fragment.filteredCategories = kidsCategories
        fragment.updateSearchTitle()
        fragment.categoryAdapter.items = fragment.filteredCategories
        fragment.categoryAdapter.selected = 0
        fragment.categoryAdapter.notifyDataSetChanged()
        if (fragment.filteredCategories.isNotEmpty()) {
            fragment.categoryIndex = 0
            fragment.programIndex = 0
            fragment.showCategory(j3.n_2.g0(fragment.filteredCategories).categoryName)
            // DeferredUpdateTask code 3 calls scrollCategoryGrid later, and only if the fragment
            // is still added.
            fragment.categoryGrid.post(DeferredUpdateTask(fragment, 3))
        } else {
            fragment.titleView.text = "Nenhum desenho encontrado"
            fragment.kidsAdapter.streams = emptyList()
            fragment.kidsAdapter.notifyDataSetChanged()
        }
        // Loading views are hidden in both branches, including when the list is empty.
        fragment.loadingView.visibility = View.GONE
        fragment.categoryGrid.visibility = View.VISIBLE
        fragment.programGrid.visibility = View.VISIBLE
        val activity = fragment.activity as? KidsActivity
        if (activity != null) {
            // The overlay is hidden only when the host activity is a KidsActivity.
            activity.loadingOverlay?.visibility = View.GONE
        }
    }
}
