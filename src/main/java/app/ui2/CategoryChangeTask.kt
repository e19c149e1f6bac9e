/*
 * Applies a category selection to the channel guide fragment, then runs or posts a follow-up step.
 * The favorites case is matched by the no-category id or a case-insensitive favorites name, and it
 * fills the channel list locally; any other category goes to the view model. Both paths refresh
 * the header and set scrollPending first.
 */
package app.ui2


import app.adapters.CategoryItem
import com.example.unitv.utils.SessionState

class CategoryChangeTask(
    private val fragment: ChannelGuideFragment,
    private val category: CategoryItem,
    private val fromCache: Boolean
) : () -> Any? {
    override fun invoke(): Any? {
        val f = fragment
        f.allChannelsSelected = false
        if (category.categoryId == f.noCategoryId ||
            category.categoryName.equals(f.favoritesCategoryName, ignoreCase = true)
        ) {
            f.favoritesSelected = true
            // Non-empty session history is used; otherwise the view model's current channels; an
            // empty list if that value is null.
            val fav = SessionState.history.takeIf { it.isNotEmpty() }
                ?: f.viewModel.channels.value ?: emptyList()
            f.displayedChannels = f.groupStreamsByName(fav); f.showChannels()
            f.selectedCategory = category
        } else {
            f.favoritesSelected = false
            f.viewModel.selectCategory(category)
            f.selectedCategory = category
        }
        f.updateHeader()
        f.scrollPending = true
        return if (fromCache) {
            f.showChannels()
            Unit
        } else {
            // A post to the channel list runs the kind 9 step, which requests focus on the list
            // once the queued work ahead of it has run.
            f.binding!!.channelList.post(FocusScrollRunnable(9, f))
        }
    }
}
