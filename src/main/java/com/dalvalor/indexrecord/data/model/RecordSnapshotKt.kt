@file:JvmName("RecordSnapshotKt")

package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun decodeSnapshotRecord(recordJson: String): UniversalRecord {
    val json = JsonParser.parseString(recordJson).asJsonObject
    // Only version 1 is read. Any other version, or a missing one, throws
    // IllegalArgumentException. Change this together with encodeSnapshotRecord.
    require(json["version"]?.asInt == 1) { "Unsupported record snapshot version" }
    // Fails on a missing or JSON-null key. Only sourceApp may be absent or null.
    fun text(key: String): String = json[key].asString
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
    // A null sourceApp is written as JSON null, which the decoder reads back as null.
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
 * The id is included so legacy rows that share a platform and platformId still get distinct unique
 * keys.
 */
fun legacySnapshotKey(record: UniversalRecord): String =
    "legacy:${record.id}:${record.platform}:${record.platformId}"

fun recordSnapshot(key: String, record: UniversalRecord, legacy: Boolean = false): RecordSnapshot = RecordSnapshot(
    key = key,
    platform = record.identity.platform,
    identityId = record.identity.contentId,
    captureTime = record.captureTime,
    legacy = legacy,
    recordJson = encodeSnapshotRecord(record)
)

fun RecordSnapshot.toRecord(): UniversalRecord = decodeSnapshotRecord(recordJson)
