/*
 * Merges two captures of one Reddit item into the incoming record. Body and media are each chosen
 * by their own rule, and the metadata keys that describe each one are taken from the winning side.
 * Other metadata, the text fields and the times are then filled in. Body text is recovered from
 * stored content through body_length, because combineBody appends media after the text.
 */
package com.dalvalor.indexrecord.parser.reddit

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.UniversalRecord

internal object RedditRelations {
    /**
     * markdown beats html beats preview; with no known source, non-blank body text ranks
     * 1. A rank of 0 never replaces a stored body.
     */
    private fun bodyRank(meta: JsonObject, content: String): Int = when (meta.get("body_source")
        ?.takeIf { it.isJsonPrimitive }?.asString) {
        "markdown" -> 3
        "html" -> 2
        "preview" -> 1
        else -> if (content.isBlank()) 0 else 1
    }

    private fun metadata(value: String): JsonObject = runCatching { JsonParser.parseString(value).asJsonObject }.getOrElse { JsonObject() }

    /**
     * With body_length 2, content hi followed by a blank line and an image yields hi. A length out
     * of range falls through, and media_markdown with no body_source means the content is media
     * only.
     */
    private fun text(record: UniversalRecord, meta: JsonObject): String {
        val length = meta.get("body_length")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()
        return when {
            length != null && length in 0..record.content.length -> record.content.take(length)
            meta.has("media_markdown") && !meta.has("body_source") -> ""
            else -> record.content
        }
    }

    /**
     * Keeps only non-blank string entries, and a missing or non-array value gives an empty list.
     */
    private fun media(meta: JsonObject): List<String> = meta.get("media_markdown").takeIf { it?.isJsonArray == true }?.asJsonArray
        ?.mapNotNull { it.takeIf { e -> e.isJsonPrimitive && e.asJsonPrimitive.isString }?.asString }
        ?.filterNot(String::isBlank).orEmpty()

    internal fun combineBody(text: String, media: List<String>): String = when {
        media.isEmpty() -> text
        text.isEmpty() -> media.joinToString("\n\n")
        else -> "$text\n\n${media.joinToString("\n\n")}"
    }

    // Merges an earlier capture of the same Reddit item into the incoming record, keeping the better body and media.
    fun mergeRecord(existing: UniversalRecord, incoming: UniversalRecord) {
        if (existing.platform != "reddit" || incoming.platform != "reddit" || existing.platformId != incoming.platformId) return
        val oldMeta = metadata(existing.extraMetadata)
        val newMeta = metadata(incoming.extraMetadata)
        val olderIncoming = incoming.captureTime < existing.captureTime
        val oldText = text(existing, oldMeta)
        val newText = text(incoming, newMeta)
        val oldRank = bodyRank(oldMeta, oldText)
        val newRank = bodyRank(newMeta, newText)
        // The old body wins when the new body ranks 0, when it ranks lower, on a tie when the
        // incoming capture is older, or on a tie below markdown when the old text is longer. For
        // example, old html against new markdown keeps the new body.
        val keepOldBody = newRank == 0 ||
            oldRank > newRank ||
            (oldRank == newRank && olderIncoming) ||
            (oldRank == newRank && oldRank < 3 && oldText.length > newText.length)
        val body = if (keepOldBody) oldText else newText
        val bodyMeta = (if (keepOldBody) oldMeta else newMeta).deepCopy()
        val oldMedia = media(oldMeta)
        val newMedia = media(newMeta)
        val keepOldMedia = when {
            newMedia.isEmpty() -> true
            oldMedia.isEmpty() -> false
            // A JSON boolean true prints as true, while a string true prints with quotes, so only
            // the boolean counts as complete.
            oldMeta.get("media_complete")?.toString() == "true" && newMeta.get("media_complete")?.toString() != "true" -> true
            else -> olderIncoming
        }
        val media = if (keepOldMedia) oldMedia else newMedia
        val mediaMeta = (if (keepOldMedia) oldMeta else newMeta).deepCopy()
        // New keys overwrite old ones unless the value is null, a blank string, or an empty array
        // or object. When the incoming capture is older, only keys the old metadata lacks are
        // added.
        newMeta.entrySet().forEach { (key, value) ->
            if (!value.isJsonNull && !(value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString.isBlank()) && !(value.isJsonArray && value.asJsonArray.size() == 0) && !(value.isJsonObject && value.asJsonObject.size() == 0) && (!olderIncoming || !oldMeta.has(key))) {
                oldMeta.add(key, value)
            }
        }
        // Body keys move as a group from the winning side, so a source and a length never come
        // from different captures.
        listOf("body_source", "body_complete", "body_length").forEach { key ->
            oldMeta.remove(key)
            bodyMeta.get(key)?.let { oldMeta.add(key, it) }
        }
        // Stores the chosen body's length so text can split the body from appended media on the
        // next merge.
        if (oldRank > 0 || newRank > 0) oldMeta.addProperty("body_length", body.length)
        listOf("media_markdown", "media_complete").forEach { key ->
            oldMeta.remove(key)
            mediaMeta.get(key)?.let { oldMeta.add(key, it) }
        }
        incoming.content = combineBody(body, media)
        incoming.contentFormat = if (keepOldBody) existing.contentFormat else incoming.contentFormat
        incoming.extraMetadata = oldMeta.toString()
        // Each field keeps the incoming value unless that value is blank, or the incoming capture
        // is older and the existing record has a value.
        incoming.parentId = if (incoming.parentId.isNullOrBlank() || olderIncoming && !existing.parentId.isNullOrBlank()) existing.parentId else incoming.parentId
        incoming.title = if (incoming.title.isNullOrBlank() || olderIncoming && !existing.title.isNullOrBlank()) existing.title else incoming.title
        incoming.authorId = if (incoming.authorId.isNullOrBlank() || olderIncoming && !existing.authorId.isNullOrBlank()) existing.authorId else incoming.authorId
        incoming.authorName = if (incoming.authorName.isNullOrBlank() || olderIncoming && !existing.authorName.isNullOrBlank()) existing.authorName else incoming.authorName
        incoming.authorAvatar = if (incoming.authorAvatar.isNullOrBlank() || olderIncoming && !existing.authorAvatar.isNullOrBlank()) existing.authorAvatar else incoming.authorAvatar
        // A URL containing /r/ is preferred over one without it.
        incoming.sourceUrl = if (incoming.sourceUrl.isNullOrBlank() || existing.sourceUrl.contains("/r/") && !incoming.sourceUrl.contains("/r/")) existing.sourceUrl else incoming.sourceUrl
        incoming.publishTime = if (incoming.publishTime == 0L) existing.publishTime else incoming.publishTime
        // Keeping the later capture time makes the merged record compare as the newest on the next
        // merge.
        incoming.captureTime = maxOf(existing.captureTime, incoming.captureTime)
    }
}
