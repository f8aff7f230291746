/*
 * Combines an older and a newer tweet-extra JSON string so the newer wins while counters never go
 * down. The result is always re-serialized through one shared Gson.
 */
package com.dalvalor.indexrecord.parser.x

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 合并两份 tweet extra JSON：以 incoming 为准，incoming 缺失的 key 从 existing 补入；
 * 两边都有且以 _count 结尾的 key 取较大值。无法解析为对象的一方按空对象处理。
 */
object XRelations {

    private val gson = Gson()

    fun mergeTweetExtra(existing: String, incoming: String): String {
        // A parse error or a non-object root makes asJsonObject fail, so input like "" or "[1]"
        // counts as empty and the output is just the other side.
        val existingJson = try { JsonParser.parseString(existing).asJsonObject } catch (_: Exception) { JsonObject() }
        val incomingJson = try { JsonParser.parseString(incoming).asJsonObject } catch (_: Exception) { JsonObject() }
        for ((key, existingValue) in existingJson.entrySet()) {
            // Only keys of existing are visited, so keys found only in incoming pass through
            // unchanged.
            if (!incomingJson.has(key)) {
                incomingJson.add(key, existingValue)
            } else if (key.endsWith("_count")) {
                // Example: existing like_count 12 and incoming 9 writes 12 back; with incoming 15,
                // 15 stays.
                val existingCount = XUtils.safeLong(existingJson, key)
                val incomingCount = XUtils.safeLong(incomingJson, key)
                // incomingJson is a fresh local parse, so mutating it in place affects only the
                // returned string.
                if (existingCount > incomingCount) incomingJson.addProperty(key, existingCount)
            }
        }
        return gson.toJson(incomingJson)
    }
}
