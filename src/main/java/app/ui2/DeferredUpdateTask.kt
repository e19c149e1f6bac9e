/*
 * Runs one deferred focus or scroll step on the fragment, chosen by the action code.
 * KidsDataApplier posts code 3 after loading data.
 */
package app.ui2

class DeferredUpdateTask(
    private val fragment: NetflixFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                if (!fragment.filteredCategories.isEmpty()) {
                    fragment.scrollCategoryGrid()
                } else {
                    fragment.searchFocusLayout.requestFocus()
                }
            }
            1 -> fragment.scrollCategoryGrid()
            2 -> fragment.programGrid.i0(0)
            else -> {
                // The task runs later than it was posted, so the fragment may already be detached
                // by then.
                if (fragment.isAdded) {
                    fragment.scrollCategoryGrid()
                }
            }
        }
    }
}
