/*
 * Adapts a VodCategory to a category list item and reads a null name as empty.
 */
package app.ui2

import com.example.unitv.models.VodCategory

data class VodCatItem(
    val cat: VodCategory
) : BaseAdapterItem() {

    override val categoryId: String
        get() = cat.categoryId

    override val categoryName: String
        get() = cat.categoryName ?: ""
}
