/*
 * Reads and merges question extra JSON with Gson. Answer ids come from the objects in its
 * answer_refs array. When merging, incoming keys win and both answer_refs arrays are joined by id.
 * Input that fails to parse never throws: it gives an empty list or counts as an empty object.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 知乎关系工具：从问题 extra 的 answer_refs 中提取回答 id，并合并问题 extra。
 */
object ZhihuRelations {

    private val gson = Gson()

    /**
     * Returns an empty list when extra is not a JSON object or when answer_refs is missing or not
     * an array.
     */
    fun extractAnswerIdsFromQuestionExtra(extra: String): List<String> {
        val obj = try {
            JsonParser.parseString(extra).asJsonObject
        } catch (_: Exception) {
            return emptyList()
        }
        val refs = obj.get("answer_refs") as? JsonArray ?: return emptyList()
        return refs.filter { it.isJsonObject }
            .map { it.asJsonObject.safeString("id") }
            .filter { it.isNotBlank() }
    }

    fun mergeQuestionExtra(existing: String, incoming: String): String {
        val existingObj = try {
            JsonParser.parseString(existing).asJsonObject
        } catch (_: Exception) {
            JsonObject()
        }
        val incomingObj = try {
            JsonParser.parseString(incoming).asJsonObject
        } catch (_: Exception) {
            JsonObject()
        }

        // Only keys missing from incoming are copied, so incoming values win: existing {a:1,b:2}
        // plus incoming {a:3} gives {a:3,b:2}.
        for ((k, v) in existingObj.entrySet()) {
            if (!incomingObj.has(k)) {
                incomingObj.add(k, v)
            }
        }

        // 两边都有 answer_refs 数组时按 id 去重合并，新数据在前
        if (existingObj.has("answer_refs") && incomingObj.has("answer_refs") &&
            existingObj["answer_refs"].isJsonArray && incomingObj["answer_refs"].isJsonArray
        ) {
            val merged = JsonArray()
            val seen = HashSet<String>()
            fun addAllUnique(arr: JsonArray) {
                for (e: JsonElement in arr) {
                    if (!e.isJsonObject) continue
                    val obj = e.asJsonObject
                    val id = obj.safeString("id")
                    if (id.isBlank()) continue
                    // Because incoming is added first, seen keeps its ref and drops an existing
                    // ref with the same id. Entries that are not objects, or have blank ids, are
                    // dropped.
                    if (seen.add(id)) merged.add(obj)
                }
            }
            addAllUnique(incomingObj.getAsJsonArray("answer_refs"))
            addAllUnique(existingObj.getAsJsonArray("answer_refs"))
            incomingObj.add("answer_refs", merged)
        }

        return gson.toJson(incomingObj)
    }

    /**
     * A missing or JSON-null key gives an empty string, which both callers treat as no id.
     */
    internal fun JsonObject.safeString(key: String): String =
        if (has(key) && !get(key).isJsonNull) get(key).asString else ""
}
