/*
 * Gives lenient lookups over Gson objects, plus a parse step that checks size and nesting depth,
 * for the Tieba parser. Each lookup takes several candidate keys, such as the snake_case and
 * camelCase spellings callers pass, and returns the first usable value of the right JSON type. If
 * none is found it returns an empty default, so callers never handle null or type errors.
 */
package com.dalvalor.indexrecord.parser.tieba

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Numbers and booleans also match because any primitive is read through asString. Blank values
 * fall through to the next name.
 */
fun JsonObject.text(vararg names: String): String =
    names.firstNotNullOfOrNull { getText(it)?.takeIf(String::isNotBlank) }.orEmpty()

fun JsonObject.identifier(vararg names: String): String =
    names.firstNotNullOfOrNull { text(it).validId().takeIf(String::isNotBlank) }.orEmpty()

/**
 * Only the first non-blank primitive is parsed. If it is not an integer, for example "12a", the
 * result is 0 even when a later name holds a valid number.
 */
fun JsonObject.number(vararg names: String): Long = text(*names).toLongOrNull() ?: 0L
fun JsonObject.obj(vararg names: String): JsonObject = names.firstNotNullOfOrNull {
    getObject(it)
} ?: JsonObject()

fun JsonObject.objects(vararg names: String): List<JsonObject> =
    array(*names).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject)

fun JsonObject.array(vararg names: String): JsonArray = names.firstNotNullOfOrNull {
    getArray(it)
} ?: JsonArray()

fun boundedTiebaJson(json: String): JsonObject {
    require(json.length <= 32 * 1024 * 1024) { "JSON too large" }
    // Check bracket balance and nesting depth outside string literals before parsing
    var depth = 0; var inString = false; var escaped = false
    json.forEach { char ->
        when {
            // The character right after a backslash is skipped, so an escaped quote does not end
            // the string.
            inString && escaped -> escaped = false
            inString && char == '\\' -> escaped = true
            inString && char == '"' -> inString = false
            !inString && char == '"' -> inString = true
            !inString && (char == '{' || char == '[') -> { depth++; require(depth <= 64) { "JSON nesting too deep" } }
            // A closing bracket that has no opener makes depth negative and fails at once.
            !inString && (char == '}' || char == ']') -> { depth--; require(depth >= 0) }
        }
    }
    // Unclosed brackets or an unterminated string fail here, before Gson parses the input.
    require(depth == 0 && !inString)
    return JsonParser.parseString(json).asJsonObject
}

private fun JsonObject.getText(name: String): String? =
    this[name]?.takeIf(JsonElement::isJsonPrimitive)?.asString

private fun JsonObject.getObject(name: String): JsonObject? =
    this[name]?.takeIf(JsonElement::isJsonObject)?.asJsonObject

private fun JsonObject.getArray(name: String): JsonArray? =
    this[name]?.takeIf(JsonElement::isJsonArray)?.asJsonArray

// Accepts only ASCII decimal ids that fit an unsigned 64-bit value, without leading zeros
fun String?.validId(): String = this?.takeIf { it.length <= 20 && it.all { char -> char in '0'..'9' } }
    ?.trimStart('0')?.takeIf { it.isNotEmpty() && (it.length < 20 || it <= "18446744073709551615") }.orEmpty()
