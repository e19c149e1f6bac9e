/*
 * Adapts a SeriesCategory to BaseAdapterItem and maps a null id or name to an empty string;
 * equality and hash come from the wrapped category.
 */
package app.ui2

import com.example.unitv.models.SeriesCategory

class SeriesCategoryItem(
   val cat: SeriesCategory
) : BaseAdapterItem() {
    override val categoryId: String get() = cat.categoryId ?: ""
    override val categoryName: String get() = cat.categoryName ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SeriesCategoryItem) return false
        return cat == other.cat
    }

    override fun hashCode(): Int = cat.hashCode()

    override fun toString(): String = "SeriesCatItem(cat=$cat)"
}
