/*
 * Turns captured Weibo API JSON responses into UniversalRecord entries for posts (statuses) and
 * comments. parse picks a branch from the URL path suffix and routes card arrays to parseItems,
 * status objects to parseStatus and comment objects to parseComment, which can call one another.
 * Every branch writes into one insertion-ordered map keyed by recordKey. parseEmit is the only
 * place a record is built, so a repeated key keeps whichever version has the longer content. The
 * JSON helpers at the end return empty strings or empty arrays instead of throwing.
 */
package com.dalvalor.indexrecord.parser.weibo

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.RawDataParser
import org.jsoup.Jsoup
import org.jsoup.nodes.TextNode
import java.net.URI
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

object WeiboParser : RawDataParser {
    private const val platformName = "weibo"

    /**
     * Hosts are compared exactly after lowercasing, so any subdomain not in this set is rejected.
     */
    private val hosts = setOf("api.weibo.cn", "api.weibo.com", "m.weibo.cn")

    override val platform: String
        get() = platformName

    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        // A malformed URL or a missing host fails inside runCatching and yields false instead of
        // an exception.
        return runCatching { URI(cleanUrl).host.lowercase().let { it in hosts } }.getOrElse { false }
    }

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // The check is repeated here so a direct call with a foreign host returns an empty list.
        if (!canHandle(cleanUrl, raw)) return emptyList()
        // Malformed JSON, or a top level that is not an object, produces no records.
        val root = runCatching { JsonParser.parseString(raw.json).asJsonObject }.getOrNull() ?: return emptyList()
        // The path comes from cleanUrl, but the query parameters below are read from raw.url.
        val path = runCatching { URI(cleanUrl).path }.getOrDefault("")
        val queryParams = runCatching {
            URI(raw.url).rawQuery.orEmpty().split(*charArrayOf()).mapNotNull { p ->
                p.split(*charArrayOf(), limit = 2).takeIf { it.size == 2 }?.let { it[0] to URLDecoder.decode(it[1], "UTF-8") }
            }.toMap()
        }.getOrDefault(emptyMap())
        // The mid falls back from the status id to several query parameters. For source_mid, the
        // prefix is stripped and the value is kept only when the rest is all digits, so "mid:123"
        // gives "123" and "mid:12a" gives nothing.
        var rootMid = root.obj("status")?.id().orEmpty().ifEmpty { queryParams[""].orEmpty() }
            .ifEmpty { queryParams["mid"].orEmpty() }
            .ifEmpty { queryParams["source_mid"].orEmpty().removePrefix("mid:").takeIf { it.all(Char::isDigit) }.orEmpty() }
        // A LinkedHashMap keeps first-insertion order; replacing a value later does not move its
        // position.
        val records = linkedMapOf<String, UniversalRecord>()

        when {
            // The status is emitted first, then the root comment, then the replies, so parents are
            // inserted before children.
            path.endsWith("/build_comments") -> {
                parseStatus(rootMid, path, raw, records, root.obj("status"))
                // When rootMid is empty this key is also empty, and parseComment then falls back
                // to its own parent rules.
                var currentParent = recordKey("status", rootMid)
                parseComment(rootMid, path, raw, records, root.obj("rootComment"), currentParent)
                // Replies below hang under the root comment once it has a key
                recordKey("comment", root.obj("rootComment")?.id().orEmpty()).takeIf { it.isNotEmpty() }?.let {
                    currentParent = it
                }
                // Only entries whose type is "0" or "42" are read, and only from their nested data
                // object.
                root.array("datas").forEach {
                    if (it.isJsonObject && it.asJsonObject.str("type") in setOf("0", "42")) parseComment(rootMid, path, raw, records, it.asJsonObject.obj("data"), currentParent)
                }
                root.array("data").forEach { if (it.isJsonObject) parseComment(rootMid, path, raw, records, it.asJsonObject, currentParent) }
                root.array("comments").forEach { if (it.isJsonObject) parseComment(rootMid, path, raw, records, it.asJsonObject, currentParent) }
            }
            // The detail response nests its status under detailInfo.
            path.endsWith("/container_detail") -> parseStatus(rootMid, path, raw, records, root.obj("detailInfo")?.obj("status"))
            // Comment lists, positive lists and any timeline path may carry cards in items and
            // plain posts in statuses; both are read.
            path.endsWith("/container_detail_comment") || path.endsWith("/container_positive") || path.contains("timeline") -> {
                parseItems(rootMid, path, raw, records, root.array("items"))
                root.array("statuses").forEach { if (it.isJsonObject) parseStatus(rootMid, path, raw, records, it.asJsonObject) }
            }
            // Only this branch lets parseEmit use a status's plain content field as its full text.
            path.endsWith("/longtext_show_batch") -> root.obj("longtexts")?.array("data")?.forEach { if (it.isJsonObject) parseStatus(rootMid, path, raw, records, it.asJsonObject) }
            // Cards are looked up under data first, then at the top level.
            path.endsWith("/container/getIndex") || path.endsWith("/cardlist") -> parseItems(rootMid, path, raw, records, root.obj("data")?.array("cards") ?: root.array("cards"))
            path.endsWith("/statuses/show") -> parseStatus(rootMid, path, raw, records, root.obj("data") ?: root)
            // If there is no data object, the root itself is treated as the status.
            path.endsWith("/statuses/longtext") -> parseStatus(rootMid, path, raw, records, root.obj("data") ?: root)
        }
        return records.values.toList()
    }

    /**
     * Group items and card_type 11 recurse, and the depth cap of 16 stops runaway nesting.
     */
    private fun parseItems(mid:String,path:String, raw: RawData, records: LinkedHashMap<String, UniversalRecord>, array: JsonArray, depth: Int = 0) {
        if (depth > 16) return
        array.forEach {
            if (!it.isJsonObject) {
                return@forEach
            }
            val item = it.asJsonObject
            if (item.isAd()) {
                return@forEach
            }
            when {
                item.str("category") == "feed" -> parseStatus(mid,path,  raw, records, item.obj("data"))
                // Comments found in cards are attached to the status named by the outer mid.
                item.str("type") == "comment" -> parseComment(mid,path, raw, records, item.obj("data"), recordKey("status", mid))
                item.str("category") == "group" -> parseItems(mid,path, raw, records, item.array("items"), depth + 1)
                item.str("card_type") in setOf("9", "89") -> parseStatus(mid,path, raw, records, item.obj("mblog"))
                item.str("card_type") == "11" -> parseItems(mid,path, raw, records, item.array("card_group"), depth + 1)
            }
        }
    }

    /**
     * The retweeted status is emitted first, and its key becomes this status's parentId. Returns
     * the emitted key, or "" when nothing was emitted.
     */
    private fun parseStatus(mid:String,path:String, raw: RawData, records: LinkedHashMap<String, UniversalRecord>, status: JsonObject?, depth: Int = 0): String {
        if (status == null || depth > 16 || status.isAd()) return ""
        return parseEmit(mid,path, raw, records, status, "status", parseStatus(mid,path, raw, records, status.obj("retweeted_status"), depth + 1))
    }

    /**
     * The parent is resolved in order: the reply_comment id, then rootidstr or rootid, then the
     * given parentId, then the status key. For example, comment 5 replying to 3 gets
     * weibo_comment_3. A comment whose given parent is its own key falls back to its status.
     */
    private fun parseComment(mid:String,path:String, raw: RawData, records: LinkedHashMap<String, UniversalRecord>, comment: JsonObject?, parentId: String,currentMid:String = mid, depth: Int = 0) {
        if (comment == null || depth > 16 || comment.isAd()) return
        // This shadows the parameter so the mid can be filled from analysis_extra when the caller
        // passed none.
        var currentMid = currentMid;
        val id = comment.id()
        if( currentMid.isEmpty()) {
            currentMid = comment.analysisMid()
        }
        val replyComment = comment.obj("reply_comment")
        val rootId = comment.str("rootidstr").ifEmpty { comment.str("rootid") }
        val currentParent = replyComment?.id()?.takeIf { it != id && it != "0" }?.let { recordKey("comment", it) }
            ?: rootId.takeIf { it.isNotEmpty() && it != "0" && it != id }?.let { recordKey("comment", it) }
            ?: parentId.takeIf { it != recordKey("comment", id) }.orEmpty().ifEmpty { recordKey("status", currentMid) }
        // The replied-to comment is emitted before this one, and it receives the outer parentId as
        // its own fallback.
        if (replyComment != null && replyComment.id() != id) {
            parseComment(mid,path, raw, records, replyComment, parentId, currentMid, depth + 1)
        }
        val commentId = parseEmit(mid,path, raw, records, comment, "comment", currentParent,currentMid)
        // Nested comments are walked only when this comment was actually emitted, and they use its
        // key as their fallback parent.
        if (commentId.isNotEmpty()) comment.array("comments").forEach { if (it.isJsonObject) parseComment(mid,path, raw, records, it.asJsonObject, commentId, currentMid, depth + 1) }
    }

    /**
     * Returns the record key, or "" when the object has no usable id, author id, author name or
     * text, or when it looks like an ad.
     */
    private fun parseEmit(mid:String,path:String, raw: RawData, records: LinkedHashMap<String, UniversalRecord>, data: JsonObject, kind: String, parentId: String,currentMid:String = mid): String {
        val sourceId = data.id()
        val currentId = recordKey(kind, sourceId)
        val user = data.obj("user") ?: return ""
        val longText = data.obj("longText")
        if (currentId.isEmpty() || user.id().isBlank() || (user.str("screen_name").ifEmpty { user.str("name") }).isBlank() || data.isAd()) return ""

        // Full text is preferred from longText.longTextContent, then longText.content, then a
        // top-level longTextContent.
        val rawText = longText?.str("longTextContent").orEmpty().ifEmpty { longText?.str("content").orEmpty() }
            .ifEmpty { data.str("longTextContent") }
            .ifEmpty {
                if (kind == "status" && path.endsWith("/longtext_show_batch")) data.str("content") else ""
            }
        // Objects with neither full text nor text/text_raw are skipped.
        if (rawText.isBlank() && listOf("text", "text_raw").none { data.str(it).isNotBlank() }) return ""
        val images = data.images()
        // text_raw is used as is, while text and full text go through html(). Images are appended
        // after a blank line, which also switches contentFormat to markdown.
        val content = (if (rawText.isNotEmpty()) rawText.html() else data.str("text_raw").ifEmpty { data.str("text").html() }).let { body ->
            if (images.isEmpty()) body else "$body\n\n" + images.joinToString("") { "" + it + ")" }
        }

        // Output count field to the source fields tried in order
        val numberFields = listOf(
            "like_count" to listOf("attitudes_count", "like_counts", "like_count"),
            "retweet_count" to listOf("reposts_count"),
            "comment_count" to listOf("comments_count", "total_number"),
            "views_count" to listOf("reads_count", "read_count", "views_count"),
        )
        // For each output key, the first source field holding a JSON primitive is copied
        // unchanged. For example, with no attitudes_count and like_counts = 7, like_count becomes
        // 7.
        val extra = JsonObject().apply {
            numberFields.forEach { (key, names) ->
                names.firstOrNull { data[it]?.isJsonPrimitive == true }?.let { add(key, data[it]) }
            }
            addProperty("author_headline", user.str("description"))
            addProperty("source", data.str("source").html())
            addProperty("region_name", data.str("region_name"))
            if (data.has("isLongText")) add("is_long_text", data["isLongText"])
            if (rawText.isNotBlank()) addProperty("full_text", true)
            if (images.isNotEmpty()) add("images", JsonArray().also { images.forEach(it::add) })
            // Statuses keep only app schemes with the two listed prefixes; comments instead record
            // the status they belong to.
            if (kind == "status") {
                data.str("scheme").trim().takeIf { it.startsWith("sinaweibo://") || it.startsWith("weibointernational://") }?.let { addProperty("app_scheme", it) }
            } else if (currentMid.isNotEmpty()) {
                addProperty("status_id", currentMid)
            }
        }

        // A status links to its own detail page. A comment links through its status mid when one
        // is known, and otherwise to a comment page.
        val record = UniversalRecord(
            sourceApp = raw.hostApp,
            sourceUrl =  if(kind== "status"){

                "https://m.weibo.cn/detail/$sourceId"
            }   else   if(currentMid.isNotEmpty()){
                "https://m.weibo.cn/detail/$currentMid"+""+sourceId
            } else{
                "https://m.weibo.cn/comment/$sourceId"
            },
            platform = platformName,
            recordType = kind,
            platformId = currentId,
            parentId = parentId,
            authorId = user.id(),
            authorName = user.str("screen_name").ifEmpty { user.str("name") },
            authorAvatar = user.str("avatar_hd").ifEmpty { user.str("avatar_large") }.ifEmpty { user.str("profile_image_url") },
            content = content.trim(),
            contentFormat = if (images.isEmpty()) RecordBodyFormat.PLAIN_TEXT.storageValue else RecordBodyFormat.MARKDOWN.storageValue,
            publishTime = time(data.str("created_at")),
            captureTime = raw.timestamp,
            extraMetadata = extra.toString()
        )
        val existing = records[currentId]
        // Ties keep the first record. For example, a truncated status of 140 characters is
        // replaced when a 600-character long text for the same key arrives.
        if (existing == null || record.content.length > existing.content.length) records[currentId] = record
        return currentId
    }

    /**
     * An empty or "0" id gives "", which callers treat as meaning no record. For example,
     * ("status", "123") gives "weibo_status_123".
     */
    private fun recordKey(kind: String, id: String): String =
        if (id.isEmpty() || id == "0") "" else "weibo_" + kind + "_" + id

    /**
     * Numeric values below 100000000000 are taken as seconds, so a 10-digit value is multiplied by
     * 1000 and a 13-digit one is kept. Text is parsed with an English pattern, and anything
     * unparseable gives 0.
     */
    private fun time(value: String): Long {
        val number = value.toLongOrNull()
        return if (number != null) {
            // Values this small are seconds, not milliseconds
            if (number < 100000000000L) number * 1000 else number
        } else {
            runCatching {
                SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).parse(value)?.time ?: 0L
            }.getOrDefault(0L)
        }
    }

    /**
     * The id is taken from idstr, then the alternative fields, in order.
     */
    private fun JsonObject.id(): String = str("idstr").ifEmpty { str("") }.ifEmpty { str("mid") }
    /**
     * Takes the first "mid:" part whose remainder is a non-empty run of digits.
     */
    private fun JsonObject.analysisMid(): String = str("analysis_extra")
        .split(*charArrayOf())
        .firstNotNullOfOrNull {
            it.takeIf { part -> part.startsWith("mid:") }
                ?.removePrefix("mid:")
                ?.takeIf { mid -> mid.isNotEmpty() && mid.all(Char::isDigit) }
        }
        .orEmpty()
    /**
     * True when any listed flag field is "1" or "true", when type or category matches the listed
     * markers, or when the listed child object is present.
     */
    private fun JsonObject.isAd(): Boolean = listOf("", "ad_marked", "is_promoted").any { str(it) in setOf("1", "true") } || str("type") in setOf("", "heartbeat") || str("category") in setOf("", "heartbeat") || obj("") != null
    /**
     * Missing, null, object and array values all read as "".
     */
    private fun JsonObject.str(name: String): String = (get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty())
    private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    /**
     * A fresh empty array lets callers iterate without null checks.
     */
    private fun JsonObject.array(name: String): JsonArray = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    /**
     * The linked set drops duplicate URLs and keeps the order they were first found in.
     */
    private fun JsonObject.images(): List<String> {
        val seen = linkedSetOf<String>()
        fun image(data: JsonObject?) {
            data ?: return
            // Prefers the url of the first named size variant, then url, then original_pic; only
            // http or https URLs are kept.
            val url = listOf("original", "largest", "large", "bmiddle", "thumbnail")
                .firstNotNullOfOrNull { data.obj(it)?.str("url")?.takeIf(String::isNotEmpty) }
                ?: data.str("url").ifEmpty { data.str("original_pic") }
            when {
                Regex("""^https?://""").containsMatchIn(url) -> seen += url
            }

        }
        val pictureInfos = obj("pic_infos")
        val pictureIds = array("")
        // When the id list is non-empty, pic_infos is read in that order; otherwise every
        // pic_infos entry is read in map order.
        if (pictureIds.size() > 0) {
            pictureIds.forEach { id ->
                image(id.takeIf(JsonElement::isJsonPrimitive)?.asString?.let { pictureInfos?.obj(it) })
            }
        } else {
            pictureInfos?.entrySet()?.forEach { if (it.value.isJsonObject) image(it.value.asJsonObject) }
        }
        array("pics").forEach { if (it.isJsonObject) image(it.asJsonObject) }
        image(obj(""))
        obj("mix_media_info")?.array("items")?.forEach {
            if (it.isJsonObject && it.asJsonObject.str("type") == "") image(it.asJsonObject.obj("data"))
        }
        // original_pic is a last resort, used only when nothing else was found.
        if (seen.isEmpty()) {
            val original = str("original_pic")
            when {
                original.startsWith("http") -> seen += original
            }

        }
        return seen.toList()
    }

    /**
     * Parses the string as HTML, inserts line breaks, swaps images for an attribute's text, and
     * returns the full text trimmed.
     */
    private fun String.html(): String {
        val document = Jsoup.parse(this)
        document.select("").forEach { it.replaceWith(TextNode("\n")) }
        document.select("").forEach { it.after("\n") }
        document.select("img").forEach {
            val source = it.attr("")
            it.replaceWith(TextNode(source))
        }
        return document.wholeText().trim()
    }

}
