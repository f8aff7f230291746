/*
 * Provides lenient readers over a Gson object. parseMetadata turns a metadata string into an
 * object, and each extension function pulls one key as text, a string list, a Double or a Long.
 * Absent, null, wrongly typed or unparsable values become an empty or zero default instead of
 * throwing.
 */
package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Text that does not parse, or that parses to something other than an object, becomes an empty
 * object, so every later lookup returns its default.
 */
internal fun parseMetadata(json: String): JsonObject =
    runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: JsonObject()

internal fun JsonObject.text(name: String): String {
    val value = get(name)?.takeUnless { it.isJsonNull } ?: return ""
    // Strings come back as stored, untrimmed; other values come back as their JSON text, so the
    // number 2019 gives "2019" and an array gives its bracketed form.
    return if (value.isJsonPrimitive && value.asJsonPrimitive.isString) value.asString else value.toString()
}

internal fun JsonObject.strings(name: String): List<String> {
    val value = get(name) ?: return immutableList(emptyList<String>())
    return immutableList(
        when {
            // Array items may be plain values or objects; an object contributes its name, else its
            // title, else its cn_name, and items that trim to blank are dropped.
            value.isJsonArray -> value.asJsonArray
                .mapNotNull { element ->
                    when {
                        element.isJsonPrimitive -> element.asString.trim()
                        element.isJsonObject -> element.asJsonObject.let { item ->
                            item.text("name").ifBlank { item.text("title") }.ifBlank { item.text("cn_name") }
                        }
                        else -> null
                    }
                }
                .filter { it.isNotBlank() }
            value.isJsonPrimitive -> listOf(value.asString.trim()).filter { it.isNotBlank() }
            else -> emptyList()
        }
    )
}

internal fun JsonObject.decimal(name: String): Double =
    runCatching {
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        when {
            primitive == null -> 0.0
            // Numeric strings are also accepted, so "7.5" gives 7.5 while "n/a" gives 0.0; any
            // exception from the accessors also ends in 0.0.
            primitive.isNumber -> primitive.asDouble
            else -> primitive.asString.toDoubleOrNull() ?: 0.0
        }
    }.getOrDefault(0.0)

internal fun JsonObject.integer(name: String): Long =
    runCatching {
        val primitive = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        when {
            primitive == null -> 0L
            primitive.isNumber -> primitive.asLong
            else -> primitive.asString.toLongOrNull() ?: 0L
        }
    }.getOrDefault(0L)
