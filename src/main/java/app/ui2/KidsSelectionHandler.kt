/*
 * Handles item clicks. Action 0 treats the item as a VodStream and opens VodPlayerActivity with
 * its name, id and extension. Any other action treats it as a VodCategory and shows it.
 */
package app.ui2

import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

class KidsSelectionHandler(
    private val fragment: NetflixFragment,
    private val action: Int
) : (Any) -> Unit {
    override fun invoke(item: Any) {
        when (action) {
            0 -> {
                val stream = item as VodStream
                val intent = android.content.Intent(fragment.requireContext(), com.example.unitv.activities.VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", stream.name)
                intent.putExtra("extra_vod_id", stream.streamId)
                intent.putExtra("extra_vod_ext", stream.containerExtension)
                fragment.startActivity(intent)
            }
            else -> {
                val category = item as VodCategory
                // If the category id is missing from filteredCategories, the index falls back to
                // 0.
                val newIndex = fragment.filteredCategories.indexOfFirst { it.categoryId == category.categoryId }.takeIf { newIndex -> newIndex >= 0 } ?: 0
                // The program index resets only on a real category change, so reselecting the same
                // category keeps its program position.
                if (fragment.categoryIndex != newIndex) {
                    fragment.categoryIndex = newIndex
                    fragment.programIndex = 0
                }
                fragment.showCategory(category.categoryName)
            }
        }
    }
}
