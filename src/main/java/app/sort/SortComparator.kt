/*
 * Orders channels, categories, episodes, numeric strings and map entries through one Comparator
 * over Any, whose constructor kind picks the ordering that compare applies. Each branch casts both
 * arguments to the type it expects, so the list being sorted must hold only that type or compare
 * throws ClassCastException. The nested comparators are separate typed orderings and do not depend
 * on kind.
 */
package app.sort

import android.view.View
import app.adapters.CategoryItem
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodCategory
import java.util.Locale

class SortComparator(val kind: Int) : Comparator<Any> {
    companion object {
        const val KIND_ORDERED = 0
        const val KIND_LIST_ROW = 1
        const val KIND_RANKED = 2
        const val KIND_TOP = 3
        const val KIND_ELEVATION = 4
        const val KIND_NAME_ASC = 5
        const val KIND_VALUE_DESC = 6
        const val KIND_VIEW_COUNT_DESC = 7
        const val KIND_NAME_CI = 8
        const val KIND_CATEGORY_NAME = 9
        const val KIND_VOD_CATEGORY_ASC = 10
        const val KIND_VOD_CATEGORY_DESC = 11
        const val KIND_EPISODE_NUM = 12
        const val KIND_NUMERIC_STRING = 13
        const val KIND_TIMESTAMP = 14
        const val KIND_CATEGORY_ITEM = 15
    }

    /** Live categories by name, case and locale ignored. */
    class CategoryComparator : Comparator<LiveCategory> {
        override fun compare(a: LiveCategory, b: LiveCategory) = String.CASE_INSENSITIVE_ORDER.compare(a.categoryName, b.categoryName)
    }

    /** Episodes by their id read as a number (XC ids grow with the episode order); ids that are no number go last. */
    enum class EpisodeSort : Comparator<Episode> {
        BY_STR_ID_NUM {
            // Two ids that are not numbers both map to Long.MAX_VALUE and tie, so their order is
            // left to the stability of the sort.
            override fun compare(a: Episode, b: Episode) =
                compareValues(a.id.toLongOrNull() ?: Long.MAX_VALUE, b.id.toLongOrNull() ?: Long.MAX_VALUE)
        }
    }

    override fun compare(a: Any, b: Any): Int {
        return when (kind) {
            KIND_NAME_ASC -> {
                val nameA = (a as LogicalChannel).displayName.lowercase(Locale.getDefault())
                val nameB = (b as LogicalChannel).displayName.lowercase(Locale.getDefault())
                nameA.compareTo(nameB)
            }
            // The arguments are swapped to give descending order, e.g. values 5 and 9 put 9 first;
            // because compareValues ranks null lowest, entries with a null value end up last.
            KIND_VALUE_DESC -> {
                val countA = (b as Map.Entry<*, *>).value as Comparable<*>?
                val countB = (a as Map.Entry<*, *>).value as Comparable<*>?
                compareValues(countA, countB)
            }
            // Same swapped comparison as KIND_VALUE_DESC, so the highest count comes first.
            KIND_VIEW_COUNT_DESC -> {
                val countA = (b as Map.Entry<*, *>).value as Comparable<*>?
                val countB = (a as Map.Entry<*, *>).value as Comparable<*>?
                compareValues(countA, countB)
            }
            KIND_NAME_CI -> {
                val nameA = (a as LogicalChannel).displayName
                val nameB = (b as LogicalChannel).displayName
                String.CASE_INSENSITIVE_ORDER.compare(nameA, nameB)
            }
            KIND_CATEGORY_NAME -> {
                // Uppercasing and then keeping only A–Z and spaces drops digits, punctuation and
                // accented letters, so "3 Sports!" compares as "SPORTS".
                val nameA = (a as LiveCategory).categoryName.uppercase(Locale.getDefault()).replace("[^A-Z ]".toRegex(), "").trim()
                val nameB = (b as LiveCategory).categoryName.uppercase(Locale.getDefault()).replace("[^A-Z ]".toRegex(), "").trim()
                nameA.compareTo(nameB)
            }
            KIND_VOD_CATEGORY_ASC -> (a as VodCategory).categoryName.lowercase()
                .compareTo((b as VodCategory).categoryName.lowercase())
            // Operands are swapped from the ascending branch to reverse the order.
            KIND_VOD_CATEGORY_DESC -> (b as VodCategory).categoryName.lowercase()
                .compareTo((a as VodCategory).categoryName.lowercase())
            KIND_EPISODE_NUM -> compareValues((a as Episode).episodeNum, (b as Episode).episodeNum)
            KIND_NUMERIC_STRING -> {
                // Strings that are not integers count as 0, so "abc" ties with "0" and sorts after
                // any negative number.
                val numA = (a as String).toIntOrNull() ?: 0
                val numB = (b as String).toIntOrNull() ?: 0
                numA.compareTo(numB)
            }
            KIND_TIMESTAMP -> {
                // Swapped operands put the largest timestamp first, with null timestamps last.
                val tsA = (b as Map.Entry<*, *>).value as Long?
                val tsB = (a as Map.Entry<*, *>).value as Long?
                compareValues(tsA, tsB)
            }
            // Any kind without its own branch, including KIND_ORDERED through KIND_ELEVATION,
            // falls to the else branch, which sorts CategoryItem names descending.
            KIND_CATEGORY_ITEM -> (a as CategoryItem).categoryName.lowercase()
                .compareTo((b as CategoryItem).categoryName.lowercase())
            else -> (b as CategoryItem).categoryName.lowercase()
                .compareTo((a as CategoryItem).categoryName.lowercase())
        }
    }
}
