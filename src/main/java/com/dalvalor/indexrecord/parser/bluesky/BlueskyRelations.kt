/*
 * Reconciles two captures of the same Bluesky record by folding the stored record into the
 * incoming one, which is changed in place. Blank incoming fields are filled from the existing
 * record, the longer body wins, and both timestamps take the later value. The extra metadata of
 * the two records is merged as JSON objects. Records from other platforms, or with different
 * platform ids, are left untouched.
 */
package com.dalvalor.indexrecord.parser.bluesky

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.UniversalRecord

object BlueskyRelations {
    private fun parseMetadata(raw: String): JsonObject {
        // Malformed JSON, or JSON that is not an object, becomes an empty object, so bad metadata
        // on either side is treated as having no keys.
        return runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { JsonObject() }
    }

    fun mergeRecord(existing: UniversalRecord, incoming: UniversalRecord) {
        if (existing.platform != "bluesky" || incoming.platform != "bluesky") return
        if (existing.platformId != incoming.platformId) return

        if (incoming.parentId.isBlank()) incoming.parentId = existing.parentId
        // Once a parent id is known, or the stored record was already a comment, the merged record
        // stays a comment.
        if (!incoming.parentId.isBlank() || existing.recordType == "comment") incoming.recordType = "comment"
        // The longer body wins, and its format travels with it. For example, an existing body of
        // 120 characters replaces an incoming one of 80, while a tie keeps the incoming body.
        if (incoming.content.isBlank() || existing.content.length > incoming.content.length) {
            incoming.content = existing.content
            incoming.contentFormat = existing.contentFormat
        }

        if (incoming.authorId.isBlank()) incoming.authorId = existing.authorId
        if (incoming.authorName.isBlank()) incoming.authorName = existing.authorName
        if (incoming.authorAvatar.isBlank()) incoming.authorAvatar = existing.authorAvatar
        if (incoming.sourceUrl.isBlank()) incoming.sourceUrl = existing.sourceUrl
        incoming.publishTime = maxOf(existing.publishTime, incoming.publishTime)
        incoming.captureTime = maxOf(existing.captureTime, incoming.captureTime)

        // Incoming metadata overrides existing keys unless its value is null, blank or empty
        val mergedMeta = parseMetadata(existing.extraMetadata)
        parseMetadata(incoming.extraMetadata).entrySet().forEach { (key, value) ->
            if (value.isJsonNull) return@forEach
            if (value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString.isBlank()) return@forEach
            if (value.isJsonArray && value.asJsonArray.size() == 0) return@forEach
            if (value.isJsonObject && value.asJsonObject.size() == 0) return@forEach
            // add replaces any value the existing metadata had under the same key.
            mergedMeta.add(key, value)
        }
        incoming.extraMetadata = mergedMeta.toString()
    }
}
