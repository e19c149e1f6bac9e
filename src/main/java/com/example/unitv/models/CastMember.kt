package com.example.unitv.models

import com.google.gson.JsonElement

/** One person of a title's cast (from TMDB credits). */
data class CastMember(val name: String, val character: String? = null, val photoUrl: String? = null)

/** Reads a genre given as text or as an array of texts. */
object GenreAsStringAdapter {
    fun readGenre(element: JsonElement): String = elementToText(element)
}

/** The text of a JSON value: strings as they are, arrays joined with ", ", null as "". */
fun elementToText(element: JsonElement): String = when {
    element.isJsonNull -> ""
    element.isJsonPrimitive -> element.asJsonPrimitive.toStringValue()
    // Nested arrays flatten the same way: [["a","b"],"c"] gives "a, b, c". A null entry leaves a
    // gap, as in "a, , b".
    element.isJsonArray -> element.asJsonArray.joinToString(", ") { elementToText(it) }.trim()
    else -> element.toString()
}
