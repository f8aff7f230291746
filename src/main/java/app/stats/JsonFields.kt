package app.stats

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Safe readers of a record's extraMetadata JSON, as the home list and the metadata classes call them. */
object JsonFieldReader {
    /** Any parse failure, or valid JSON whose top level is no object, gives an empty object. */
    @JvmStatic
    fun parseObject(extraMetadata: String): JsonObject =
        runCatching { JsonParser.parseString(extraMetadata).asJsonObject }.getOrElse { JsonObject() }

    /** The string under [key], or "" when it is missing or no string. */
    @JvmStatic
    fun readString(values: JsonObject, key: String): String =
        values.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString.orEmpty()

    /** A finite number, also from a numeric string; null otherwise. */
    @JvmStatic
    fun readDouble(values: JsonObject, key: String): Double? =
        values.get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
            ?.takeIf { it.isNumber || it.isString }?.asString?.toDoubleOrNull()?.takeIf { it.isFinite() }

    @JvmStatic
    fun getLong(values: JsonObject, key: String): Long? = values.getLong(key)

    @JvmStatic
    fun getNonNegativeLong(values: JsonObject, key: String): Long? = values.getNonNegativeLong(key)
}

/** Counter readers over the same JSON: the first non-negative of several keys, or one whole number. */
object FieldExtractor {
    fun readCount(values: JsonObject, vararg keys: String): Long? = values.getFirstLong(*keys)

    fun readLong(values: JsonObject, key: String): Long? = values.getLong(key)
}

fun JsonObject.getNonNegativeLong(key: String): Long? =
    getLong(key)?.takeIf { it >= 0 }

fun JsonObject.getLong(key: String): Long? {
    // A missing key, a JSON null, an object or an array yields null.
    val element = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    return when {
        // Accepts numbers and numeric strings. Fractions such as 1.5, booleans and non-numeric
        // text yield null.
        element.isNumber || element.isString -> element.asString.toLongOrNull()
        else -> null
    }
}

/**
 * The first key with a non-negative value wins. Negative or unparsable values are skipped, and the
 * result is null when no key matches.
 */
fun JsonObject.getFirstLong(vararg keys: String): Long? =
    keys.firstNotNullOfOrNull { key -> getNonNegativeLong(key) }
