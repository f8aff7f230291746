/*
 * Recovers a Bilibili topic from a record's JSON metadata and returns it only when the record's
 * platform, record type and platform id agree with it; bilibiliInteger does the lenient integer
 * reading here and in BilibiliTopic.
 */
@file:JvmName("BilibiliTopicKt")

package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** 接受 JSON 数字，也接受字符串形态的整数 id；布尔值与非基本类型返回 null。 */
internal fun JsonObject.bilibiliInteger(key: String): Long? = get(key)?.takeIf { it.isJsonPrimitive && !it.asJsonPrimitive.isBoolean }
    ?.asString?.toLongOrNull()

internal fun RecordContent.bilibiliTopic(): BilibiliTopic? {
    if (platform != "bilibili") return null
    // Malformed JSON or a non-object value is caught and treated as having no topic.
    val metadata = runCatching { JsonParser.parseString(extraMetadata).asJsonObject }.getOrNull() ?: return null
    val topic = BilibiliTopic.fromMetadata(metadata) ?: return null
    return when (recordType) {
        "video" -> topic.type == BilibiliTopic.VIDEO && platformId == topic.parentId
        "opus" -> topic.type != BilibiliTopic.VIDEO && platformId == topic.parentId
        "comment" -> topic.ownsCommentId(platformId)
        else -> false
    }.takeIf { it }?.let { topic }
}
