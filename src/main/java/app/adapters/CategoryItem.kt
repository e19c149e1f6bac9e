package app.adapters

/** A row of a category list: live, movie or series categories and the fixed "All"/"Favourites" rows. */
interface CategoryItem {
    /**
     * Rows show only categoryName; categoryId identifies the category.
     */
    val categoryId: String
    val categoryName: String
}
