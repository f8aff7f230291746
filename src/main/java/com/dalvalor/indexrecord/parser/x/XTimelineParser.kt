/*
 * Turns a raw X GraphQL response into a list of UniversalRecord with one record per platformId.
 * parse parses the body, picks conversation mode from the request path and starts a depth-first
 * walk. The walk drops promoted subtrees via XAdFilter and sends each tweet_results.result to
 * XTweetParser.parseTweet. It then stores every record in one LinkedHashMap through
 * putIfAbsentOrBetter.
 */
package com.dalvalor.indexrecord.parser.x

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord

/** X 时间线 / 会话 GraphQL 响应入口：遍历 `tweet_results` 解析为 UniversalRecord。 */
object XTimelineParser {

    /**
     * 递归遍历响应 JSON，找 `tweet_results` 包裹，把主推连同关联推一起拍扁到 outMap。
     * `conversationOnly` = true 时：只保留 tweet- / conversationthread- 条目（entryId 为空时不按前缀过滤），
     * 跳过相关推荐 tweet，不收关联推，且不再遍历带 tweet_results 的条目的子节点。
     */
    private fun collectTweetResults(
        el: JsonElement?,
        raw: RawData,
        outMap: LinkedHashMap<String, UniversalRecord>,
        conversationOnly: Boolean
    ) {
        if (el == null || el.isJsonNull) return
        // Primitive values match neither branch and are ignored, so only objects and arrays are
        // descended.
        when {
            el.isJsonObject -> {
                val obj = el.asJsonObject
                // 广告 / 推荐注入条目连同其子节点整体跳过。
                if (XAdFilter.isPromoted(obj)) return
                // 会话场景：按 entryId 前缀过滤，并跳过 related_tweet / RelatedTweet 相关推荐。
                if (conversationOnly) {
                    val entryId = XUtils.safeString(obj, "entry_id")
                        .ifBlank { XUtils.safeString(obj, "entryId") }
                    // Example: "cursor-top-1" drops the object and its whole subtree,
                    // "conversationthread-9" continues, and a nested object without any entry id
                    // passes so inner tweet_results are still reached.
                    if (entryId.isNotBlank() &&
                        !entryId.startsWith("tweet-") && !entryId.startsWith("conversationthread-")
                    ) return
                    val clientEventInfo = XUtils.safeJsonObject(obj, "client_event_info")
                        ?: XUtils.safeJsonObject(obj, "clientEventInfo")
                    val details = clientEventInfo?.let { XUtils.safeJsonObject(it, "details") }
                    val conversationDetails = details?.let {
                        XUtils.safeJsonObject(it, "conversation_details")
                            ?: XUtils.safeJsonObject(it, "conversationDetails")
                    }
                    val conversationSection = conversationDetails?.let {
                        XUtils.safeString(it, "conversation_section")
                            .ifBlank { XUtils.safeString(it, "conversationSection") }
                    }
                    val component = clientEventInfo?.let { XUtils.safeString(it, "component") }
                    // Both tests are exact and case-sensitive; when client_event_info is absent
                    // both sides are null and nothing is skipped.
                    if (component == "related_tweet" || conversationSection == "RelatedTweet") return
                }
                // has() is true even for a null or non-object tweet_results; then no record is
                // made, but conversation mode still stops here.
                if (obj.has("tweet_results")) {
                    // 只取 tweet_results.result。
                    val wrapper = XUtils.safeJsonObject(obj, "tweet_results")
                    val main = wrapper?.let { XUtils.safeJsonObject(it, "result") }
                    if (main != null) {
                        // A null result drops only this tweet; outside conversation mode the walk
                        // still enters its children.
                        val parsed = XTweetParser.parseTweet(main, raw)
                        if (parsed != null) {
                            // The main record goes in before related ones, so on equal content
                            // length the main tweet's version is kept.
                            putIfAbsentOrBetter(outMap, parsed.mainRecord)
                            if (!conversationOnly) {
                                // 关联推按 platformId 去重后一并收入。
                                for (rel in parsed.relatedRecords) putIfAbsentOrBetter(outMap, rel)
                            }
                        }
                    }
                    // 会话模式下不再遍历该条目的子节点。
                    if (conversationOnly) return
                }
                // The loop also enters tweet_results itself, so a wrapper nested inside an already
                // parsed tweet is collected again; keying by platformId stops duplicates.
                for ((_, v) in obj.entrySet()) collectTweetResults(v, raw, outMap, conversationOnly)
            }
            el.isJsonArray -> el.asJsonArray.forEach { collectTweetResults(it, raw, outMap, conversationOnly) }
        }
    }

    /** 同 platformId 保留正文更长的一条；长度相同时保留先到的。 */
    private fun putIfAbsentOrBetter(map: LinkedHashMap<String, UniversalRecord>, rel: UniversalRecord) {
        val existing = map[rel.platformId]
        when {
            existing == null -> map[rel.platformId] = rel
            // Replacing a value keeps the key's original slot, so output order follows each
            // platformId's first appearance.
            rel.content.length > existing.content.length -> map[rel.platformId] = rel
        }
    }

    fun parse(raw: RawData): List<UniversalRecord> {
        val root: JsonElement = try {
            // Malformed JSON yields an empty list instead of an exception.
            JsonParser.parseString(raw.json)
        } catch (e: Exception) { return emptyList() }
        // Array or primitive roots are rejected, since the walk below starts from an object.
        if (!root.isJsonObject) return emptyList()

        val r = root.asJsonObject

        // URL 路径（去掉查询串）以 /ConversationTimeline 结尾时按会话模式处理。
        val conversationOnly = raw.url.substringBefore('?').endsWith("/ConversationTimeline")

        val outMap = LinkedHashMap<String, UniversalRecord>()
        collectTweetResults(r, raw, outMap, conversationOnly)
        return outMap.values.toList()
    }
}
