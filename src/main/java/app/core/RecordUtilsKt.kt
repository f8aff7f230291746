/*
 * Maps record type codes to Chinese short-review labels, falling back to a generic label, and
 * reads a record's metadata JSON, where a missing string key yields an empty string.
 */
package app.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.UniversalRecord

fun typeLabel(type: String): String = when (type) {
    "book" -> "图书短评"
    "movie" -> "电影短评"
    "tv" -> "剧集短评"
    "drama" -> "舞台剧短评"
    "music" -> "音乐短评"
    "game" -> "游戏短评"
    else -> "豆瓣短评"
}

fun UniversalRecord.parseExtraMetadata(): JsonObject =
    JsonParser.parseString(extraMetadata).asJsonObject

fun JsonObject.getStringOrEmpty(key: String): String {
    return get(key)?.asString ?: ""
}
