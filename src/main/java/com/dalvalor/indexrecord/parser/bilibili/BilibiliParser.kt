/*
 * Turns a Bilibili app capture, already normalized into a JSON envelope, into UniversalRecord
 * values. canHandle accepts a capture by host app and request URL. parseResult wraps parseCapture,
 * which maps the URL to a kind, checks that the envelope's own "kind" field agrees, and sends the
 * capture to the video, opus or comment builder. Every record gets a metadata object made of the
 * topic plus the non-negative counters, and shared helpers filter text fields and image URLs. A
 * bad reply is recorded as a diagnostic, and the rest of the comment page is still parsed.
 */
package com.dalvalor.indexrecord.parser.bilibili

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.BilibiliTopic
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bilibiliInteger
import com.dalvalor.indexrecord.parser.ParseDiagnostic
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.RawDataParser
import java.net.URI

/** Parses normalized Bilibili gRPC captures into source records with explicit topic state. */
object BilibiliParser : RawDataParser {
    override val platform = "bilibili"

    private const val BASE = "https://grpc.biliapi.net/"
    /**
     * Both reply endpoints map to "comments", so MainList and DetailList captures are parsed the
     * same way.
     */
    private val kindsByUrl = mapOf(
        "${BASE}bilibili.app.viewunite.v1.View/View" to "video",
        "${BASE}bilibili.app.dynamic.v2.Opus/OpusDetail" to "opus",
        "${BASE}bilibili.main.community.reply.v1.Reply/MainList" to "comments",
        "${BASE}bilibili.main.community.reply.v1.Reply/DetailList" to "comments"
    )
    /**
     * matches() must cover the whole string, so a bvid with extra characters fails and the video
     * falls back to the av path.
     */
    private val bvidPattern = Regex("BV[A-Za-z0-9]{10}")
    private val commonCounts = listOf("like", "reply")
    private val videoCounts = commonCounts + listOf("view", "danmaku", "coin", "favorite", "share", "duration")

    override fun canHandle(cleanUrl: String, raw: RawData): Boolean =
        raw.hostApp in setOf("tv.danmaku.bili", "com.bilibili.app.in") &&
            (raw.url.ifEmpty { cleanUrl }) in kindsByUrl

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> =
        parseResult(raw, cleanUrl).records

    override fun parseResult(raw: RawData, cleanUrl: String): ParseResult =
        ParseResult.attempt(platform) { parseCapture(cleanUrl, raw) }

    /** Throws for malformed capture data. */
    private fun parseCapture(cleanUrl: String, raw: RawData): ParseResult {
        // parseResult can be called without a prior canHandle, so the route is checked again here.
        if (!canHandle(cleanUrl, raw)) return ParseResult.Ignored("Not a Bilibili capture route")
        val url = raw.url.ifEmpty { cleanUrl }
        val data = JsonParser.parseString(raw.json).asJsonObject
        val kind = kindsByUrl.getValue(url)
        // A View URL whose envelope says "opus", for example, fails here with an
        // IllegalArgumentException.
        require(data.text("kind") == kind) { "Expected normalized $kind envelope" }
        return when (kind) {
            "video" -> ParseResult.Success(listOf(parseVideo(raw, data)))
            "opus" -> ParseResult.Success(listOf(parseOpus(raw, data)))
            else -> parseComments(raw, url, data)
        }
    }

    private fun parseVideo(raw: RawData, data: JsonObject): UniversalRecord {
        // The aid must be at least 1, or requiredInteger throws.
        val aid = data.requiredInteger("aid", 1L)
        // Topic type 1 is a video topic.
        val topic = BilibiliTopic(BilibiliTopic.VIDEO, aid)
        val bvid = data.text("bvid")
        val metadata = data.metadata(topic, videoCounts)
        metadata.addProperty("aid", aid.toString())
        if (bvid.isNotBlank()) metadata.addProperty("bvid", bvid)
        imageUrl(data.text("cover"))?.let { metadata.addProperty("cover", it) }
        // With a blank or malformed bvid and aid 170001, the path becomes "av170001".
        val path = bvid.takeIf { bvidPattern.matches(it) } ?: "av$aid"
        return record(raw, data, "video", topic.parentId, data.text("description"), metadata,
            "https://www.bilibili.com/video/$path")
    }

    private fun parseOpus(raw: RawData, data: JsonObject): UniversalRecord {
        val topic = data.requiredTopic()
        require(topic.type != BilibiliTopic.VIDEO) { "Opus cannot own a video topic" }
        // An opus_id of zero or below is dropped, which leaves both the metadata key and the
        // source URL empty.
        val opusId = data.bilibiliInteger("opus_id")?.takeIf { it > 0L }
        val metadata = data.metadata(topic, commonCounts)
        if (opusId != null) metadata.addProperty("opus_id", opusId.toString())
        metadata.copyImages(data)
        return record(raw, data, "opus", topic.parentId, data.text("text"), metadata,
            opusId?.let { "https://www.bilibili.com/opus/$it" }.orEmpty())
    }

    private fun parseComments(raw: RawData, url: String, data: JsonObject): ParseResult {
        val topic = data.requiredTopic()
        val replies = data.getAsJsonArray("replies") ?: error("Missing replies array")
        val records = mutableListOf<UniversalRecord>()
        val diagnostics = mutableListOf<ParseDiagnostic>()
        // Only IllegalArgumentException is turned into a diagnostic, such as
        // "bilibili.replies[3]"; any other exception stops the whole page.
        replies.forEachIndexed { index, element ->
            try {
                require(element.isJsonObject) { "Expected reply object" }
                records += parseComment(raw, url, topic, element.asJsonObject)
            } catch (e: IllegalArgumentException) {
                diagnostics += ParseDiagnostic("bilibili.replies[$index]", e.message ?: "Invalid reply")
            }
        }
        return ParseResult.decoded(records, diagnostics)
    }

    private fun parseComment(raw: RawData, url: String, topic: BilibiliTopic, row: JsonObject): UniversalRecord {
        val id = row.requiredInteger("id", 1L)
        val parent = row.requiredInteger("parent", 0L)
        val root = row.requiredInteger("root", 0L)
        // Parent and root must both be zero (top level) or both nonzero, and neither may equal the
        // reply's own id; id 5 with parent 0 and root 3 is rejected.
        require((parent == 0L) == (root == 0L) && parent != id && root != id) { "Invalid reply ancestry" }
        val metadata = row.metadata(topic, commonCounts)
        metadata.addProperty("parent", parent.toString())
        metadata.addProperty("root", root.toString())
        metadata.copyImages(row)
        // A nested reply hangs under its direct parent, not its root, and a top-level reply hangs
        // under the topic.
        val parentId = if (parent == 0L) topic.parentId else topic.commentId(parent)
        return record(raw, row, "comment", topic.commentId(id), row.text("text"), metadata, url, parentId)
    }

    /**
     * The receiver is the source row and the result is a fresh object; counts below zero or
     * missing are skipped, and kept ones are stored as strings.
     */
    private fun JsonObject.metadata(topic: BilibiliTopic, names: List<String>): JsonObject =
        JsonObject().also { value ->
            topic.writeTo(value)
            names.forEach { name ->
                bilibiliInteger(name)?.takeIf { it >= 0L }?.let { value.addProperty(name, it.toString()) }
            }
        }

    /**
     * The receiver is the metadata object, and "images" is added only when at least one valid URL
     * survives.
     */
    private fun JsonObject.copyImages(data: JsonObject) {
        imageUrls(data)?.takeIf { it.isNotEmpty() }?.let { images ->
            add("images", JsonArray().also { images.forEach(it::add) })
        }
    }

    /**
     * Returns null when "images" is absent or not an array; non-string entries and rejected URLs
     * are dropped, and duplicates are removed in first-seen order.
     */
    private fun imageUrls(data: JsonObject): List<String>? =
        data.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
            element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
                ?.let(::imageUrl)
        }?.distinct()

    private fun imageUrl(raw: String): String? {
        val normalized = if (raw.startsWith("//")) "https:$raw" else raw
        val uri = runCatching { URI(normalized) }.getOrNull() ?: return null
        return normalized.takeIf {
            uri.scheme in setOf("https", "http") && uri.host != null && uri.userInfo == null
        }
    }

    private fun JsonObject.requiredTopic() = BilibiliTopic.fromMetadata(this)
        ?: throw IllegalArgumentException("Expected positive topic_type and topic_id")

    /**
     * The minimum is inclusive, so a minimum of 0 still accepts zero.
     */
    private fun JsonObject.requiredInteger(name: String, minimum: Long): Long =
        bilibiliInteger(name)?.takeIf { it >= minimum } ?: throw IllegalArgumentException("Invalid $name")

    /**
     * A missing or non-string field yields an empty string, never null.
     */
    private fun JsonObject.text(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString.orEmpty()

    /**
     * Comments always get an empty title, and an avatar URL that imageUrl rejects becomes empty;
     * published_at 1700000000 is stored as 1700000000000, while zero, negative or missing values
     * become 0.
     */
    private fun record(
        raw: RawData,
        data: JsonObject,
        type: String,
        id: String,
        body: String,
        metadata: JsonObject,
        sourceUrl: String,
        parentId: String = "",
    ) = UniversalRecord(
        platform = platform,
        sourceApp = raw.hostApp,
        recordType = type,
        platformId = id,
        parentId = parentId,
        title = if (type == "comment") "" else data.text("title"),
        content = body,
        contentFormat = RecordBodyFormat.PLAIN_TEXT.storageValue,
        authorName = data.text("author"),
        authorAvatar = imageUrl(data.text("author_avatar")).orEmpty(),
        sourceUrl = sourceUrl,
        // Seconds are kept only while the millisecond value fits in a Long.
        publishTime = data.bilibiliInteger("published_at")?.takeIf { it in 1L..Long.MAX_VALUE / 1_000 }?.times(1_000) ?: 0L,
        captureTime = raw.timestamp,
        extraMetadata = metadata.toString()
    )
}
