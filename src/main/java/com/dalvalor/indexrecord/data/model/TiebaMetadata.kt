/*
 * Reads a JSON metadata string once into fixed fields. Text keys become strings and count keys
 * become non-negative longs. Unparsable input is treated as an empty object, so every field falls
 * back to empty or null.
 */
package com.dalvalor.indexrecord.data.model

import parsing.parseLongPrefix
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class TiebaMetadata(private val json: JsonObject) {
    constructor(extraMetadata: String) : this(
        runCatching { JsonParser.parseString(extraMetadata).asJsonObject }.getOrDefault(JsonObject())
    )

    val threadId: String = text("thread_id")
    val threadTitle: String = text("thread_title")
    val forumName: String = text("forum_name")
    val floorNumber: Long? = number("floor")
    val subFloorNumber: Long? = number("sub_floor")
    val replyToName: String = text("reply_to_name")
    val replyToId: String = text("reply_to_id")
    val ipAddress: String = text("ip_address")
    val agreeCount: Long? = number("agree_count")
    val replyCount: Long? = number("reply_count")
    /**
     * favlists_count takes precedence; bookmark_count is read only when that gives null.
     */
    val favoriteCount: Long? = number("favlists_count") ?: number("bookmark_count")

    /**
     * A missing key, JSON null, or a value that asString rejects each yields an empty string.
     */
    private fun text(key: String): String =
        runCatching { json[key]?.takeUnless { it.isJsonNull }?.asString.orEmpty() }.getOrDefault("")

    /**
     * A negative result becomes null, the same as a missing key.
     */
    private fun number(key: String): Long? = text(key).parseLongPrefix()?.takeIf { it >= 0L }
}
