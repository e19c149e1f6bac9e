/*
 * Provides lenient readers for Gson JsonObject fields, used by the type adapters. optElement picks
 * the first listed key whose value is present and not JSON null. optStringSafe turns that value
 * into text, and the Int, Long and Double readers parse that text, returning their own default
 * when the key is missing or the text does not parse.
 */
package com.example.unitv.models

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

fun JsonObject.optElement(vararg keys: String): JsonElement? =
    keys.firstNotNullOfOrNull { key ->
        if (has(key) && !get(key).isJsonNull) get(key) else null
    }

// Reads the first non-null key as text; arrays are joined, blank arrays/objects fall back to the default.
fun JsonObject.optStringSafe(vararg keys: String, default: String = ""): String {
    val value = optElement(*keys) ?: return default

    return when {
        value.isJsonPrimitive -> {
            val primitive = value.asJsonPrimitive
            when {
                primitive.isString -> primitive.asString.trim()
                // Numbers keep Gson's own text, so 7.0 stays "7.0" and later fails toIntOrNull.
                primitive.isNumber -> primitive.asNumber.toString()
                primitive.isBoolean -> primitive.asBoolean.toString()
                else -> default
            }
        }

        // Array items are joined with ", " and null items become empty text. ["a", 2] gives "a,
        // 2", while [null] joins to blank text and so falls back to the default.
        value.isJsonArray -> value.asJsonArray
            .joinToString(", ") { element ->
                if (element != null && !element.isJsonNull) {
                    if (element.isJsonPrimitive) element.asJsonPrimitive.toStringValue() else element.toString()
                } else {
                    ""
                }
            }
            .trim()
            .ifBlank { default }

        else -> value.toString().trim().ifBlank { default }
    }
}

/**
 * The empty inner default makes a missing key fail to parse, so the caller's Int default is
 * returned. "42" gives 42, and "4x" gives the default.
 */
fun JsonObject.optIntSafe(vararg keys: String, default: Int = 0): Int =
    optStringSafe(*keys, default = "").toIntOrNull() ?: default

fun JsonObject.optLongSafe(vararg keys: String, default: Long = 0L): Long =
    optStringSafe(*keys, default = "").toLongOrNull() ?: default

fun JsonObject.optDoubleSafe(vararg keys: String, default: Double? = null): Double? =
    optStringSafe(*keys, default = "").toDoubleOrNull() ?: default

fun JsonPrimitive.toStringValue(): String = when {
    isString -> asString.trim()
    isNumber -> asNumber.toString()
    isBoolean -> asBoolean.toString()
    else -> toString().trim()
}

// The type adapters pass their keys as one array and the default by position.
@JvmName("optStringSafeKeys") fun JsonObject.optStringSafe(keys: Array<String>, default: String): String = optStringSafe(*keys, default = default)
@JvmName("optIntSafeKeys") fun JsonObject.optIntSafe(keys: Array<String>, default: Int): Int = optIntSafe(*keys, default = default)
@JvmName("optLongSafeKeys") fun JsonObject.optLongSafe(keys: Array<String>, default: Long): Long = optLongSafe(*keys, default = default)
@JvmName("optDoubleSafeKeys") fun JsonObject.optDoubleSafe(keys: Array<String>, default: Double?): Double? = optDoubleSafe(*keys, default = default)
