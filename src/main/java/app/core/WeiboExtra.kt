package app.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Weibo's extra metadata as the merge reads it. */
object WeiboExtra {
    /** The extra as a JSON object; anything else gives an empty one. */
    fun parse(extraMetadata: String): JsonObject =
        runCatching { JsonParser.parseString(extraMetadata).asJsonObject }.getOrNull() ?: JsonObject()

    /** The text came with its full long form: WeiboParser marks it "full_text": true. */
    fun hasFullText(extra: JsonObject): Boolean =
        extra.get("full_text")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
}
