package com.example.unitv.utils

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * A series in progress, as SeriesPlayerActivity records it in prefs series_continue: key s_<seriesId>
 * holds this as JSON, and "order" the series ids, the last watched first.
 */
data class ContinueWatching(
    val seriesId: String,
    val episodeId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val seriesName: String?,
    val coverUrl: String?,
    val episodeTitle: String?,
) {
    companion object {
        /** The series in progress, the last watched first, at most [limit]. */
        fun list(context: Context, limit: Int): List<ContinueWatching> {
            val prefs = context.getSharedPreferences("series_continue", Context.MODE_PRIVATE)
            // An unreadable order is treated as empty, so nothing is listed.
            val order = try { JSONArray(prefs.getString("order", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
            // limit is applied after skipped entries are removed, so broken entries use up no
            // slots.
            return (0 until order.length()).mapNotNull { i ->
                val id = order.optString(i)
                // Ids in order that have no stored entry are skipped.
                val json = prefs.getString("s_$id", null) ?: return@mapNotNull null
                try {
                    val o = JSONObject(json)
                    // optString gives "" for a missing key, so ifEmpty turns absent texts into
                    // null. Missing numbers read as 0, and seriesId falls back to the id from
                    // order.
                    ContinueWatching(o.optString("seriesId", id), o.optString("episodeId"), o.optLong("positionMs"), o.optLong("durationMs"),
                        o.optLong("updatedAt"), o.optString("seriesName").ifEmpty { null }, o.optString("coverUrl").ifEmpty { null }, o.optString("episodeTitle").ifEmpty { null })
                } catch (e: Exception) {
                    // A malformed entry is skipped instead of failing the whole list.
                    null
                }
            }.take(limit)
        }

        /** Forgets a series: it was watched to the end. */
        fun remove(context: Context, seriesId: String) {
            val prefs = context.getSharedPreferences("series_continue", Context.MODE_PRIVATE)
            val order = try { JSONArray(prefs.getString("order", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
            val kept = JSONArray()
            // Every occurrence of the id is removed, and the rest keep their order.
            for (i in 0 until order.length()) if (order.optString(i) != seriesId) kept.put(order.optString(i))
            // Entry and order change in one edit, and apply() writes them asynchronously.
            prefs.edit().remove("s_$seriesId").putString("order", kept.toString()).apply()
        }
    }
}
