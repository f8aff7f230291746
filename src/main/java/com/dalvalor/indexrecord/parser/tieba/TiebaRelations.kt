/*
 * Decides how two captures of the same Tieba record combine when the parser meets that record
 * again. mergeRecordContent picks one body, using each side's is_preview flag as a quality rank
 * and body length as the tiebreak. mergeExtra merges the metadata JSON recursively, and the
 * incoming side wins ordinary values only when its quality is higher. Both read metadata through
 * parse, so unreadable or oversized metadata is treated as absent instead of failing.
 */
package com.dalvalor.indexrecord.parser.tieba

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dalvalor.indexrecord.data.model.UniversalRecord

object TiebaRelations {
    /**
     * Values under these keys identify the record or its position. In the primitive branch of
     * merge, such a value is replaced only when the old value is zero, never just because the
     * incoming side is preferred.
     */
    private val identityKeys = setOf("thread_id", "post_id", "floor_post_id", "forum_id", "reply_to_id", "floor")

    private fun parse(value: String): JsonObject? = try {
        if (value.length <=16*1024*1024) boundedTiebaJson(value) else null
    } catch (_: Exception) { null }

    /**
     * Full captures rank 2, a missing or unrecognised flag ranks 1, and previews rank 0.
     */
    private fun quality(value: JsonObject): Int = when (value.text("is_preview")) {
        "false" -> 2
        "true" -> 0
        else -> 1
    }

    /**
     * Estimates body size by adding up the lengths of the text and source fields of each segment
     * object; non-object entries count as zero.
     */
    private fun bodySize(parts: JsonArray): Int = parts.sumOf { part ->
        if (!part.isJsonObject) return@sumOf 0
        part.asJsonObject.entrySet().sumOf { (key, item) ->
            if (key in setOf("text", "src", "origin_src", "originSrc", "link", "voice_md5") &&
                item.isJsonPrimitive
            ) item.asString.length else 0
        }
    }

    /**
     * Blank strings and the string "0" count as empty, so they never overwrite real values.
     * Numbers, including 0, and booleans count as present.
     */
    private fun meaningful(value: JsonElement?): Boolean = when {
        value == null || value.isJsonNull -> false
        value.isJsonPrimitive -> if (value.asJsonPrimitive.isString)
            value.asString.isNotBlank() && value.asString != "0" else true
        value.isJsonArray -> value.asJsonArray.size() > 0
        else -> value.isJsonObject && value.asJsonObject.size() > 0
    }

    /**
     * Copies old and applies each meaningful key from new. Missing old values are filled in.
     * is_preview stays true only if both sides are previews. Segment lists switch to the larger
     * body unless the new side has lower quality. Counts and page keep the maximum, and nested
     * objects and arrays merge recursively.
     */
    private fun merge(old: JsonObject, new: JsonObject, preferNew: Boolean): JsonObject {
        val output = old.deepCopy()
        for ((key, fresh) in new.entrySet()) {
            val current = output.get(key)
            if (!meaningful(fresh)) continue
            if (!meaningful(current)) { output.add(key, fresh.deepCopy()); continue }
            when {
                key == "is_preview" -> if (current.isJsonPrimitive && fresh.isJsonPrimitive)
                    output.addProperty(key, current.asString == "true" && fresh.asString == "true")
                key == "content_segments" && current.isJsonArray && fresh.isJsonArray ->
                    if (bodySize(fresh.asJsonArray) > bodySize(current.asJsonArray) &&
                        quality(new) >= quality(old)) output.add(key, fresh.deepCopy())
                key.endsWith("_count") || key == "page" -> {
                    val left = current.takeIf(JsonElement::isJsonPrimitive)?.asString?.toLongOrNull()
                    val right = fresh.takeIf(JsonElement::isJsonPrimitive)?.asString?.toLongOrNull()
                    if (left != null && right != null) output.addProperty(key, maxOf(left, right))
                }
                current.isJsonObject && fresh.isJsonObject -> output.add(
                    key, merge(current.asJsonObject, fresh.asJsonObject, preferNew),
                )
                current.isJsonArray && fresh.isJsonArray -> output.add(
                    key, union(current.asJsonArray, fresh.asJsonArray, preferNew),
                )
                current.isJsonPrimitive && fresh.isJsonPrimitive -> {
                    val oldNumber = current.asString.toLongOrNull()
                    val newNumber = fresh.asString.toLongOrNull()
                    // For example, an old "0" and a new "5" always give 5. An old 3 and a new 5
                    // give 5 only when preferNew is set and the key is not an identity key.
                    val improveZero = oldNumber == 0L && newNumber != null && newNumber > 0L
                    val preferredNonZero = preferNew && key !in identityKeys && newNumber != 0L
                    if (improveZero || preferredNonZero) output.add(key, fresh.deepCopy())
                }
            }
        }
        return output
    }

    /**
     * Concatenates old then new. Objects are keyed by their first id field and everything else by
     * its JSON text. A repeated object keeps its first position and is merged with the earlier
     * one, while a repeated non-object replaces the earlier value.
     */
    private fun union(old: JsonArray, new: JsonArray, preferNew: Boolean): JsonArray {
        val ordered = linkedMapOf<String, JsonElement>()
        (old + new).forEach { value ->
            val key = if (!value.isJsonObject) value.toString() else value.asJsonObject
                .text("platformId", "platform_id", "post_id", "id").ifBlank { null }
                ?.let { "id:$it" } ?: value.toString()
            val existing = ordered[key]
            ordered[key] = when {
                existing != null && existing.isJsonObject && value.isJsonObject ->
                    merge(existing.asJsonObject, value.asJsonObject, preferNew)
                else -> value.deepCopy()
            }
        }
        return JsonArray().also { array -> ordered.values.forEach(array::add) }
    }

    fun mergeRecordContent(existing: UniversalRecord, incoming: UniversalRecord): MergedContent {
        val current = incoming.content.takeIf(String::isNotBlank) ?: return MergedContent(
            existing.content, existing.contentFormat,
        )
        // A blank incoming body keeps the existing one, and a blank existing body gives way to any
        // non-blank incoming body.
        if (existing.content.isBlank()) return MergedContent(current, incoming.contentFormat)
        val oldMetadata = parse(existing.extraMetadata)
        val newMetadata = parse(incoming.extraMetadata)
        val oldQuality = oldMetadata?.let(::quality) ?: 1
        val newQuality = newMetadata?.let(::quality) ?: 1
        // Higher quality wins outright. On a tie the longer body wins and equal lengths keep the
        // existing body; for example, two previews of 40 and 55 characters give the 55-character
        // one.
        return when {
            newQuality > oldQuality -> current to incoming.contentFormat
            newQuality < oldQuality -> existing.content to existing.contentFormat
            current.length > existing.content.length -> current to incoming.contentFormat
            else -> existing.content to existing.contentFormat
        }.let { MergedContent(it.first, it.second) }
    }

    fun mergeExtra(existing: String, incoming: String): String {
        // If only one side parses, that side is returned alone; if neither parses, an empty object
        // is stored.
        val old = parse(existing) ?: return parse(incoming)?.toString() ?: JsonObject().toString()
        val new = parse(incoming) ?: return old.toString()
        return merge(old, new, quality(new) > quality(old)).toString()
    }

    data class MergedContent(val content: String, val contentFormat: String)
}
