package app.sorting

import app.ui2.FilmesFragment
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.VodStream
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Locale

/**
 * Comparator whose ordering is selected by [kind]; [owner] supplies the
 * object each ordering needs.
 */
class StreamComparator(
    private val owner: Any,
    private val kind: Int,
) : Comparator<Any?> {

    /**
     * Every branch casts both arguments and owner unchecked, so a null or wrongly typed element
     * throws ClassCastException or NullPointerException mid-sort instead of ordering it.
     */
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        // MaterialButton: checked state, pressed state, then child index in the toggle group.
        0 -> {
            val ba = a as MaterialButton
            val bb = b as MaterialButton

            // Boolean compareTo puts false before true, so unchecked and then unpressed buttons
            // sort first; child index only breaks full ties.
            var result = ba.isChecked.compareTo(bb.isChecked)
            if (result == 0) {
                result = ba.isPressed.compareTo(bb.isPressed)
                if (result == 0) {
                    val group = owner as MaterialButtonToggleGroup
                    result = group.indexOfChild(ba).compareTo(group.indexOfChild(bb))
                }
            }
            result
        }

        // CanaisJogosActivity: quality score of the LiveStream names, descending.
        1 -> {
            val activity = owner as CanaisJogosActivity
            // Arguments are swapped, b before a, so higher scores come first.
            activity.qualityScore((b as LiveStream).name)
                .compareTo(activity.qualityScore((a as LiveStream).name))
        }

        // Count of keywords contained in the lowercased stream name, descending.
        2 -> {
            // Each keyword counts once however often it appears; a non-String keyword throws
            // during the count.
            val keywords = owner as List<*>
            val bName = (b as LiveStream).name.lowercase(Locale.getDefault())
            val aName = (a as LiveStream).name.lowercase(Locale.getDefault())

            val bScore = keywords.count { bName.contains(it as String) }
            val aScore = keywords.count { aName.contains(it as String) }

            bScore.compareTo(aScore)
        }

        // Wrapped comparator first, then 4K/FHD as tie-breaker.
        3 -> {
            val comparator = owner as StreamComparator

            // Tie-breakers run only when the wrapped ordering returns zero, so they never override
            // it; wrapping a comparator in itself recurses without end.
            var cmp = comparator.compare(a, b)
            if (cmp == 0) {
                val bName = ((b as LiveStream).name).uppercase(Locale.getDefault())
                val bHas4k = bName.contains("4K") || bName.contains("FHD")

                val aName = ((a as LiveStream).name).uppercase(Locale.getDefault())
                val aHas4k = aName.contains("4K") || aName.contains("FHD")

                cmp = bHas4k.compareTo(aHas4k)
            }
            cmp
        }

        // Wrapped comparator first, then HD as tie-breaker.
        4 -> {
            val comparator = owner as StreamComparator

            var cmp = comparator.compare(a, b)
            if (cmp == 0) {
                val bName = ((b as LiveStream).name).uppercase(Locale.getDefault())
                // Any "HD" substring matches, including "FHD" and "UHD", so this tie-break also
                // favours those names.
                val bHasHd = bName.contains("HD")

                val aName = ((a as LiveStream).name).uppercase(Locale.getDefault())
                val aHasHd = aName.contains("HD")

                cmp = bHasHd.compareTo(aHasHd)
            }
            cmp
        }

        // FilmesFragment: parsed "added" timestamp, descending.
        else -> {
            val activity = owner as FilmesFragment
            // Descending order, newest first, because b is parsed before a.
            activity.parseTimestamp((b as VodStream).added)
                .compareTo(activity.parseTimestamp((a as VodStream).added))
        }
    }
}
