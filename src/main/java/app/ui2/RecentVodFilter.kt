/*
 * Predicate that keeps a VodStream added at or after sevenDaysAgo, and also keeps any whose added
 * value parses to 0.
 */
package app.ui2

import com.example.unitv.models.VodStream

class RecentVodFilter(
    val fragment: FilmesFragment,
    val sevenDaysAgo: Long,
) : ((Any?) -> kotlin.Boolean) {

    override fun invoke( payload:Any?):kotlin.Boolean {

        val vod = payload as VodStream

        val t = fragment.parseTimestamp(vod.added)
        if (t == 0.toLong()) return true

        return (t >= sevenDaysAgo)
    }

    }
