/*
 * Acts as a single selector function whose behaviour is fixed by the kind given at construction.
 * Each kind casts the item to one expected type and returns a key from it: a rank, latency, id,
 * name, boolean flag or derived text. A mismatched item type throws ClassCastException. Kinds 6,
 * 10 and 14 return Unit for every item, and any unknown kind returns whether the item is null.
 */
package com.example.unitv.utils

import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.CastMember
import com.example.unitv.models.GenreAsStringAdapter
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.models.elementToText
import com.google.gson.JsonElement

class SortKeySelector(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        when (kind) {
            0 -> return (it as AuthCandidate).rank
            1 -> {
                val c = it as AuthCandidate
                // A blank name falls back to baseUrl, so unnamed candidates still get a text key.
                return if (c.name.isBlank()) c.baseUrl else c.name
            }
            2 -> return (it as ServerCandidate).rank
            3 -> {
                val s = it as ServerCandidate
                return if (s.name.isBlank()) s.baseUrl else s.name
            }
            // Lower latency gives a smaller key.
            4 -> return (it as ProbeResult).latencyMs
            5 -> return (it as ProbeResult).candidate.rank
            6 -> {
                it as String
                return Unit
            }
            7 -> {
                val urlModel = it as AppInfoModel.UrlModel
                return urlModel.id.toString()
            }
            8 -> {
                val m = it as Pair<*, *>
                // Returns the pair's first element itself, not a field of it.
                return m.first as VodStream
            }
            9 -> {
                val member = it as CastMember
                return member.name
            }
            10 -> {
                it as VodStream
                return Unit
            }
            11 -> return (it as VodStream).streamId
            12 -> return (it as Series).seriesId
            13 -> {
                val m = it as Pair<*, *>
                return m.first as Series
            }
            14 -> {
                it as Series
                return Unit
            }
            15 -> {
                val member = it as CastMember
                return member.name
            }
            // Gives true for named streams and false for null or blank names.
            16 -> return !(it as VodStream).name.isNullOrBlank()
            17 -> return (it as VodStream).streamId
            18 -> return !(it as Series).name.isBlank()
            19 -> return (it as Series).seriesId
            20 -> {
                it as Map.Entry<*, *>
                // For example, key "Action" with a three-element collection gives "Action=3".
                return "${it.key}=${(it.value as Collection<*>).size}"
            }
            21 -> return (it as VodStream).name
            22 -> return (it as Series).name
            23 -> return GenreAsStringAdapter.readGenre(it as JsonElement)
            24 -> return elementToText(it as JsonElement)
            else -> return it == null
        }
    }
}
