/*
 * Turns a Zhihu `next-render` feed response into records by handing each object in its `data`
 * array to `ZhihuItemV2Parser.parse`. Cards that parser rejects are skipped, and malformed JSON or
 * a missing array yields an empty list.
 */
package com.dalvalor.indexrecord.parser.zhihu

import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.regex.Pattern

object ZhihuFeedParser {

    /**
     * The whole URL must match, so a query string makes `canHandle` false.
     */
    private val PATTERN_ZHIHU_NEXT_RENDER =
        Pattern.compile("https?://api\\.zhihu\\.com/next-render/?")

    fun canHandle(cleanUrl: String): Boolean {
        return PATTERN_ZHIHU_NEXT_RENDER.matcher(cleanUrl).matches()
    }

    fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val records = mutableListOf<UniversalRecord>()
        val root = try {
            JsonParser.parseString(raw.json).asJsonObject
        } catch (e: Exception) {
            // Unparseable or non-object JSON is treated as an empty feed.
            return emptyList()
        }
        val dataArray = root.getAsJsonArray("data") ?: return emptyList()
            
        dataArray.forEach { element ->
            if (element.isJsonObject) {
                val record = ZhihuItemV2Parser.parse(element.asJsonObject, raw)
                if (record != null) {
                    records.add(record)
                }
            }
        }
        return records
    }
}
