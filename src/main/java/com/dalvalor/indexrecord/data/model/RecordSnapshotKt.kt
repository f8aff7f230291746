/*
 * Turns a UniversalRecord into a versioned JSON snapshot and back, and stores it in a
 * RecordSnapshot under a caller-given key together with the record's identity and capture time.
 * encodeSnapshotRecord writes version 1 plus every field, and decodeSnapshotRecord rejects any
 * other version. decodeSnapshotStatsEntry streams the same JSON and pulls only what statistics
 * need. It drops records that ZhihuQuestionParser flags as auxiliary questions.
 */
@file:JvmName("RecordSnapshotKt")

package com.dalvalor.indexrecord.data.model

import app.capture.TextCounter
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader

fun decodeSnapshotRecord(recordJson: String): UniversalRecord {
    val json = JsonParser.parseString(recordJson).asJsonObject
    // A missing or non-1 version throws IllegalArgumentException before any field is read. The
    // other keys are read without null checks, so a missing one fails on access.
    require(json["version"]?.asInt == 1) { "Unsupported record snapshot version" }
    fun text(key: String): String = json[key].asString
    // Only sourceApp may be absent or JSON null, and then it decodes to null.
    val sourceApp = json["sourceApp"]?.takeIf { !it.isJsonNull }?.asString
    return UniversalRecord(
        id = json["id"].asLong, platform = text("platform"), recordType = text("recordType"), sourceApp = sourceApp,
        platformId = text("platformId"), title = text("title"), content = text("content"), authorId = text("authorId"), authorName = text("authorName"),
        authorAvatar = text("authorAvatar"), sourceUrl = text("sourceUrl"), parentId = text("parentId"), publishTime = json["publishTime"].asLong,
        captureTime = json["captureTime"].asLong, extraMetadata = text("extraMetadata"), contentFormat = text("contentFormat")
    )
}

fun encodeSnapshotRecord(record: UniversalRecord): String = JsonObject().apply {
    addProperty("version", 1)
    addProperty("id", record.id)
    addProperty("platform", record.platform)
    addProperty("recordType", record.recordType)
    // A null sourceApp is written as JSON null, which both decoders turn back into null.
    addProperty("sourceApp", record.sourceApp)
    addProperty("platformId", record.platformId)
    addProperty("title", record.title)
    addProperty("content", record.content)
    addProperty("authorId", record.authorId)
    addProperty("authorName", record.authorName)
    addProperty("authorAvatar", record.authorAvatar)
    addProperty("sourceUrl", record.sourceUrl)
    addProperty("parentId", record.parentId)
    addProperty("publishTime", record.publishTime)
    addProperty("captureTime", record.captureTime)
    addProperty("extraMetadata", record.extraMetadata)
    addProperty("contentFormat", record.contentFormat)
}.toString()

/**
 * 只读统计用的轻量视图：只解析统计需要的字段，仍保证版本校验和辅助记录过滤。
 */
internal fun decodeSnapshotStatsEntry(recordJson: String): SnapshotStatsEntry? {
    // Each field stays null until its key is seen, so key order does not matter for the required
    // fields that are checked after parsing.
    var version: Int? = null
    var platform: String? = null
    var recordType: String? = null
    var title: String? = null
    var content: String? = null
    var sourceUrl: String? = null
    var authorId: String? = null
    var authorName: String? = null
    var sourceApp: String? = null
    var captureTime: Long? = null
    var extraMetadata: String? = null
    JsonReader(StringReader(recordJson)).use { reader ->
        reader.isLenient = true
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not listed, such as id, platformId, parentId and publishTime, are skipped and
            // never parsed here.
            when (reader.nextName()) {
                "version" -> version = reader.nextInt()
                "platform" -> platform = reader.nextString()
                "recordType" -> recordType = reader.nextString()
                "title" -> title = reader.nextString()
                "content" -> content = reader.nextString()
                "sourceApp" -> sourceApp = if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    null
                } else reader.nextString()
                "captureTime" -> captureTime = reader.nextLong()
                // sourceUrl/authorId/authorName/extraMetadata 只在识别辅助记录时才需要；
                // platform/recordType 已读到且不是知乎问题时跳过不解析。
                // 平台或类型尚未读到时仍精确解析。
                "sourceUrl" -> if (needsAuxiliaryFields(platform, recordType)) sourceUrl = reader.nextString() else reader.skipValue()
                "authorId" -> if (needsAuxiliaryFields(platform, recordType)) authorId = reader.nextString() else reader.skipValue()
                "authorName" -> if (needsAuxiliaryFields(platform, recordType)) authorName = reader.nextString() else reader.skipValue()
                "extraMetadata" -> if (needsAuxiliaryFields(platform, recordType)) extraMetadata = reader.nextString() else reader.skipValue()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
    }
    // Required fields are checked only after the whole object is read. sourceUrl, authorId,
    // authorName and extraMetadata may be missing or skipped, and they fall back to empty strings
    // or "{}".
    require(version == 1) { "Unsupported record snapshot version" }
    val safePlatform = platform ?: throw IllegalArgumentException("Missing platform in snapshot")
    val safeRecordType = recordType ?: throw IllegalArgumentException("Missing recordType in snapshot")
    val safeTitle = title ?: throw IllegalArgumentException("Missing title in snapshot")
    val safeContent = content ?: throw IllegalArgumentException("Missing content in snapshot")
    val safeCaptureTime = captureTime ?: throw IllegalArgumentException("Missing captureTime in snapshot")
    // Auxiliary questions yield null rather than an entry, so callers building statistics can
    // leave them out.
    if (ZhihuQuestionParser.isAuxiliaryQuestion(safePlatform, safeRecordType, sourceUrl.orEmpty(), extraMetadata ?: "{}", safeContent, authorId.orEmpty(), authorName.orEmpty())) return null
    return SnapshotStatsEntry(
        platform = safePlatform,
        recordType = safeRecordType,
        sourceApp = sourceApp,
        captureTime = safeCaptureTime,
        wordCount = TextCounter.countUnitsPair(safeTitle, safeContent),
    )
}

/** 平台或类型尚未读到时，或记录为知乎问题时，需要辅助字段。 */
private fun needsAuxiliaryFields(platform: String?, recordType: String?): Boolean =
    platform == null || recordType == null ||
        (platform == "zhihu" && recordType == "question")

/**
 * Builds the key from id, platform and platform id: id 7, platform weibo and platformId 42 give
 * legacy:7:weibo:42.
 */
fun legacySnapshotKey(record: UniversalRecord): String =
    "legacy:${record.id}:${record.platform}:${record.platformId}"

/**
 * The snapshot's platform and identityId come from record.identity, while the whole record is
 * stored as version-1 JSON. legacy defaults to false.
 */
fun recordSnapshot(key: String, record: UniversalRecord, legacy: Boolean = false): RecordSnapshot = RecordSnapshot(
    key = key,
    platform = record.identity.platform,
    identityId = record.identity.contentId,
    captureTime = record.captureTime,
    legacy = legacy,
    recordJson = encodeSnapshotRecord(record)
)

/**
 * Decodes through decodeSnapshotRecord, so a snapshot with any version other than 1 throws.
 */
fun RecordSnapshot.toRecord(): UniversalRecord = decodeSnapshotRecord(recordJson)
