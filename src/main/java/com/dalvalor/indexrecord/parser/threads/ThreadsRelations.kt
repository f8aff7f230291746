/*
 * Merges two captures of the same Threads record into the incoming one, so the object that is kept
 * carries what both captures saw. mergeRecord changes only incoming and only reads existing. It
 * does nothing unless both records are Threads records with the same platformId. Blank text fields
 * fall back to the existing value, timestamps take the later value, and the metadata JSON is
 * merged key by key with incoming values winning.
 */
package com.dalvalor.indexrecord.parser.threads

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.UniversalRecord

object ThreadsRelations {
    /**
     * Malformed or non-object metadata becomes an empty object, so a bad string on one side drops
     * only that side's keys and the merge still completes.
     */
    private fun parseMetadata(value: String): JsonObject = runCatching { JsonParser.parseString(value).asJsonObject }.getOrDefault(JsonObject())

    fun mergeRecord(existing: UniversalRecord, incoming: UniversalRecord) {
        if (existing.platform != "threads" || incoming.platform != "threads" || existing.platformId != incoming.platformId) return
        if (incoming.parentId.isNullOrBlank()) incoming.parentId = existing.parentId
        // The record becomes a comment once either side has a parent or existing was already a
        // comment, so a comment cannot turn back into another type here.
        if (!incoming.parentId.isNullOrBlank() || existing.recordType == "comment") incoming.recordType = "comment"
        // The longer body is kept: existing at 120 characters against incoming at 80 keeps
        // existing, and equal lengths keep incoming. The format moves with the content so the two
        // always match.
        if (incoming.content.isNullOrBlank() || existing.content.length > incoming.content.length) { incoming.content = existing.content; incoming.contentFormat = existing.contentFormat }
        if (incoming.authorId.isNullOrBlank()) incoming.authorId = existing.authorId
        if (incoming.authorName.isNullOrBlank()) incoming.authorName = existing.authorName
        if (incoming.authorAvatar.isNullOrBlank()) incoming.authorAvatar = existing.authorAvatar
        if (incoming.sourceUrl.isNullOrBlank()) incoming.sourceUrl = existing.sourceUrl
        incoming.publishTime = maxOf(existing.publishTime, incoming.publishTime)
        incoming.captureTime = maxOf(existing.captureTime, incoming.captureTime)
        val merged = parseMetadata(existing.extraMetadata)
        // Incoming metadata overrides existing keys unless its value is null, blank or empty
        parseMetadata(incoming.extraMetadata).entrySet().forEach { (key, value) ->
            val empty = (value.isJsonNull
                    || value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString.isNullOrBlank()
                    || value.isJsonArray && value.asJsonArray.size() == 0
                    || value.isJsonObject && value.asJsonObject.size() == 0)
            if (!empty) merged.add(key, value)
        }
        // Metadata is always written back in serialized form, so even two unreadable inputs leave
        // an empty JSON object.
        incoming.extraMetadata = merged.toString()
    }
}
