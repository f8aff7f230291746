/*
 * Turns captured Coolapk API responses into `UniversalRecord` rows. `canHandle` gates input by
 * host app or URL path. `parse` reads the root "data" field. When that field is an object, it
 * yields one main record followed by comment records from `topReplyRows` and then `replyRows`.
 * When it is an array, every element is treated as a reply, and the feed id comes from the capture
 * URL. All replies go through the recursive `parseReplyObject`, which shares one output list and
 * one seen-id set per parse, so a reply id is recorded at most once. Bodies are built as HTML by
 * `buildContent` or `buildCommentContent`, and `fixCoolapkUrl` rewrites image and avatar hosts to
 * https.
 */
package com.dalvalor.indexrecord.parser.coolapk

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.RawDataParser
import java.util.Locale

/**
 * 酷安数据解析器。
 *
 * 负责解析来自酷安 App 的数据。
 * 主要工作流程：
 * 1. 识别酷安 App 或酷安相关的 URL。
 * 2. 提取 Payload 中的 JSON 数据。
 * 3. 将酷安特有的帖子、回复等数据结构转换为统一的 [UniversalRecord] 格式。
 * 4. 处理不同类型的记录（动态、文章、问题、回答、点评/评分）并建立主从关系。
 *
 * @property platform 标识当前解析器处理的平台，固定为 "coolapk"。
 */
object CoolapkParser : RawDataParser {
    override val platform: String = "coolapk"

    /**
     * A matching host package accepts any URL. Otherwise the URL must contain "coolapk.com" and
     * one of three API paths. These are plain substring checks, so query strings and parameter
     * order do not matter.
     */
    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        if (raw.hostApp == "com.coolapk.market") return true
        return cleanUrl.contains("coolapk.com") &&
            (cleanUrl.contains("/v6/feed/detail") ||
                cleanUrl.contains("/v6/feed/replyList") ||
                cleanUrl.contains("/v6/feed/replyDetail"))
    }

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // Malformed JSON, or a root that is not an object (where `asJsonObject` throws), becomes
        // an empty list instead of an exception.
        val root = runCatching {
            JsonParser.parseString(raw.json).asJsonObject
        }.getOrNull() ?: return emptyList()
        // A missing "data" yields nothing. A "data" that is a primitive or JSON null matches
        // neither branch below, so the result is also empty.
        val data = root["data"] ?: return emptyList()

        val records = mutableListOf<UniversalRecord>()
        // This set is shared by every `parseReplyObject` call in one parse. A reply that appears
        // in both top and regular rows keeps only its first occurrence.
        val seenCommentIds = mutableSetOf<String>()

        if (data.isJsonObject) {
            val dataObj = data.asJsonObject
            val id = dataObj["id"]?.asString?.trim()
            // Without a main id, the method returns before any reply rows are read, so their
            // comments are dropped as well.
            if (id.isNullOrEmpty()) return emptyList()

            val rawFeedType = dataObj["feedType"]?.asString?.trim().orEmpty()
            // A missing "type" becomes 0, which matches no numeric branch in
            // `determineTypeAndIds`. The record then falls back to "feed" unless `feedType` names
            // a type.
            val typeInt = dataObj["type"]?.asInt ?: 0
            val recordInfo = determineTypeAndIds(id, rawFeedType, typeInt, dataObj)
            val type = recordInfo.recordType
            val platformId = recordInfo.platformId
            val parentId = recordInfo.parentId

            val authorName = dataObj["username"]?.asString.orEmpty()
            val authorId = dataObj["uid"]?.asString.orEmpty()
            val avatarUrl = fixCoolapkUrl(dataObj["userAvatar"]?.asString.orEmpty())
            // The dateline is in seconds and is stored in milliseconds: 1234 becomes 1234000. A
            // missing dateline gives 0.
            val updateTime = (dataObj["dateline"]?.asLong ?: 0L) * 1000L

            var title = dataObj["message_title"]?.asString?.trim().orEmpty()
            val targetTitle = dataObj["ttitle"]?.asString?.trim().orEmpty()

            // Only a rating that has a target title gets a synthesized title, for example "X 的点评".
            // Every other record without `message_title` keeps an empty title.
            if (title.isEmpty()) {
                title = if (type == "rating" && targetTitle.isNotEmpty()) {
                    "$targetTitle 的点评"
                } else {
                    ""
                }
            }

            val message = dataObj["message"]?.asString.orEmpty()
            val pictures = extractPictures(dataObj)
            val htmlBody = buildContent(message, pictures, type, dataObj)

            // String fields are added only when non-blank. Counter and score fields are copied as
            // the raw JSON elements, with whatever type they carry.
            val extras = JsonObject()
            dataObj["device_title"]?.asString?.takeIf { it.isNotBlank() }?.let { extras.addProperty("device_title", it) }
            targetTitle.takeIf { it.isNotBlank() }?.let { extras.addProperty("ttitle", it) }
            rawFeedType.takeIf { it.isNotBlank() }?.let { extras.addProperty("feed_type", it) }
            // The cover is stored here and is also appended to the picture list by
            // `extractPictures`.
            dataObj["message_cover"]?.asString?.takeIf { it.isNotBlank() }?.let { extras.addProperty("message_cover", fixCoolapkUrl(it)) }

            dataObj["likenum"]?.let { extras.add("likenum", it) }
            dataObj["replynum"]?.let { extras.add("replynum", it) }
            dataObj["favnum"]?.let { extras.add("favnum", it) }
            dataObj["share_num"]?.let { extras.add("share_num", it) }
            dataObj["rating_score"]?.let { extras.add("rating_score", it) }
            dataObj["rank_score"]?.let { extras.add("rank_score", it) }

            // The main record must be added before any replies. `parseReplyObject` searches the
            // list for this non-comment record to resolve a reply's parent id.
            records.add(
                UniversalRecord(
                    platform = platform,
                    recordType = type,
                    sourceApp = raw.hostApp.ifEmpty { "com.coolapk.market" },
                    platformId = platformId,
                    title = title,
                    content = htmlBody,
                    authorId = authorId,
                    authorName = authorName,
                    authorAvatar = avatarUrl,
                    sourceUrl = "https://www.coolapk.com/feed/$id",
                    parentId = parentId,
                    publishTime = updateTime,
                    captureTime = raw.timestamp,
                    extraMetadata = extras.toString(),
                    contentFormat = RecordBodyFormat.HTML.storageValue,
                ),
            )

            // Top replies are processed first, so a reply that is repeated in `replyRows` is
            // skipped there.
            val topReplies = dataObj.getAsJsonArray("topReplyRows")
            if (topReplies != null) {
                for (reply in topReplies) {
                    if (reply.isJsonObject) {
                        parseReplyObject(reply.asJsonObject, id, raw.timestamp, raw.hostApp, records, seenCommentIds)
                    }
                }
            }

            val replies = dataObj.getAsJsonArray("replyRows")
            if (replies != null) {
                for (reply in replies) {
                    if (reply.isJsonObject) {
                        parseReplyObject(reply.asJsonObject, id, raw.timestamp, raw.hostApp, records, seenCommentIds)
                    }
                }
            }
        } else if (data.isJsonArray) {
            // Reply-list responses carry no feed object. For a URL such as "...?fid=9&id=42", this
            // yields "42". When no id is found, "" is used and parents come only from fid, rid or
            // rrid.
            val extractedFeedId = extractIdFromUrl(raw.url)
            for (elem in data.asJsonArray) {
                if (elem.isJsonObject) {
                    parseReplyObject(elem.asJsonObject, extractedFeedId, raw.timestamp, raw.hostApp, records, seenCommentIds)
                }
            }
        }

        return records
    }
    
    /**
     * The pattern matches the first run of digits after "?id=" or "&id=". A key such as "?feedId="
     * does not match, because "id" must directly follow the separator.
     */
    private fun extractIdFromUrl(url: String): String {
        val regex = Regex("[?&]id=(\\d+)")
        return regex.find(url)?.groupValues?.getOrNull(1) ?: ""
    }
    
    /**
     * A `question_id` is used unless it is empty or "0". Otherwise the digits after "/feed/" in
     * `questionUrl` are used: "/feed/77" gives "77". If neither is present, the result is "".
     */
    private fun extractQuestionId(dataObj: JsonObject): String {
        val questionId = dataObj["question_id"]?.asString?.trim()
        if (!questionId.isNullOrEmpty() && questionId != "0") return questionId
        
        val questionUrl = dataObj["questionUrl"]?.asString.orEmpty()
        val regex = Regex("/feed/(\\d+)")
        return regex.find(questionUrl)?.groupValues?.getOrNull(1) ?: ""
    }

    /**
     * `platformId` carries a type-specific prefix. `parentId` is non-empty only for answers whose
     * question could be found.
     */
    data class TypeAndIds(val recordType: String, val platformId: String, val parentId: String)

    /**
     * The branches are tested in order, and either the string `feedType` or the numeric type can
     * select one, so the first match wins. For example, id "5" with type 11 and `question_id` "9"
     * gives answer, "coolapk_answer_5", with parent "coolapk_question_9".
     */
    private fun determineTypeAndIds(id: String, feedType: String, typeInt: Int, dataObj: JsonObject): TypeAndIds {
        return when {
            feedType == "rating" || typeInt == 5 -> {
                // 点评/评分
                TypeAndIds("rating", "coolapk_rating_$id", "")
            }
            feedType == "feedArticle" || typeInt == 12 -> {
                // 文章
                TypeAndIds("feedArticle", "coolapk_article_$id", "")
            }
            feedType == "question" || typeInt == 10 -> {
                // 提问
                TypeAndIds("question", "coolapk_question_$id", "")
            }
            feedType == "answer" || typeInt == 11 -> {
                // 问题回答
                val questionId = extractQuestionId(dataObj)
                val parentId = if (questionId.isNotEmpty()) "coolapk_question_$questionId" else ""
                TypeAndIds("answer", "coolapk_answer_$id", parentId)
            }
            else -> {
                // 默认：动态
                TypeAndIds("feed", "coolapk_feed_$id", "")
            }
        }
    }

    private fun parseReplyObject(
        replyObj: JsonObject,
        defaultFeedId: String,
        rawTimestamp: Long,
        hostApp: String,
        outList: MutableList<UniversalRecord>,
        seenIds: MutableSet<String>
    ) {
        val replyId = replyObj["id"]?.asString?.trim().orEmpty()
        if (replyId.isEmpty()) return
        // `add` returns false for an id already seen. The duplicate is then skipped together with
        // all its nested replies.
        if (!seenIds.add(replyId)) return

        val fid = replyObj["fid"]?.asString?.trim()
        // A "fid" that is empty or "0" falls back to the caller's feed id. The resolved id is
        // passed down as the default for nested replies.
        val targetFeedId = if (!fid.isNullOrEmpty() && fid != "0") fid else defaultFeedId
        
        val rid = replyObj["rid"]?.asString?.trim().orEmpty()
        val rrid = replyObj["rrid"]?.asString?.trim().orEmpty()

        // Parent priority is rid, then rrid, then the feed. The feed lookup takes the non-comment
        // record whose id ends in "_<feedId>", so an answer stored as "coolapk_answer_5" is found
        // for feed 5. If no such record exists, "coolapk_feed_<id>" is assumed.
        val parentId = when {
            rid.isNotEmpty() && rid != "0" -> "coolapk_comment_$rid"
            rrid.isNotEmpty() && rrid != "0" -> "coolapk_comment_$rrid"
            targetFeedId.isNotEmpty() -> outList.firstOrNull { it.recordType != "comment" && it.platformId.endsWith("_$targetFeedId") }?.platformId ?: "coolapk_feed_$targetFeedId"
            else -> ""
        }

        val authorName = replyObj["username"]?.asString.orEmpty()
        val authorId = replyObj["uid"]?.asString.orEmpty()
        val avatarUrl = fixCoolapkUrl(replyObj["userAvatar"]?.asString.orEmpty())
        val rusername = replyObj["rusername"]?.asString?.trim().orEmpty()
        val message = replyObj["message"]?.asString.orEmpty()
        val pic = replyObj["pic"]?.asString?.trim().orEmpty()
        val picArr = replyObj.getAsJsonArray("picArr")
        
        // 合并图片 (排重)
        val pictures = mutableListOf<String>()
        // `picArr` entries come first, then "pic". Each is trimmed, given https, and deduplicated
        // by exact string, and empty entries are skipped.
        picArr?.forEach { el ->
            if (el.isJsonPrimitive) {
                val u = fixCoolapkUrl(el.asString.trim())
                if (u.isNotEmpty() && !pictures.contains(u)) {
                    pictures.add(u)
                }
            }
        }
        if (pic.isNotEmpty()) {
            val u = fixCoolapkUrl(pic)
            if (!pictures.contains(u)) {
                pictures.add(u)
            }
        }

        val htmlBody = buildCommentContent(message, rusername, pictures)
        // The dateline is converted from seconds to milliseconds, the same way as for the main
        // record.
        val updateTime = (replyObj["dateline"]?.asLong ?: 0L) * 1000L

        val extras = JsonObject()
        // The like and reply counts are each stored under two keys, "likenum"/"like_count" and
        // "replynum"/"comment_count".
        replyObj["likenum"]?.let { extras.add("likenum", it) }
        replyObj["likenum"]?.let { extras.add("like_count", it) }
        replyObj["replynum"]?.let { extras.add("replynum", it) }
        replyObj["replynum"]?.let { extras.add("comment_count", it) }
        rusername.takeIf { it.isNotEmpty() }?.let { extras.addProperty("rusername", it) }
        replyObj["ruid"]?.asString?.takeIf { it.isNotBlank() }?.let { extras.addProperty("ruid", it) }
        rid.takeIf { it.isNotEmpty() && it != "0" }?.let { extras.addProperty("rid", it) }
        rrid.takeIf { it.isNotEmpty() && it != "0" }?.let { extras.addProperty("rrid", it) }

        outList.add(
            UniversalRecord(
                platform = platform,
                recordType = "comment",
                sourceApp = hostApp.ifEmpty { "com.coolapk.market" },
                platformId = "coolapk_comment_$replyId",
                title = "评论: $authorName",
                content = htmlBody,
                authorId = authorId,
                authorName = authorName,
                authorAvatar = avatarUrl,
                sourceUrl = if (targetFeedId.isNotEmpty()) "https://www.coolapk.com/feed/$targetFeedId" else "",
                parentId = parentId,
                publishTime = updateTime,
                captureTime = rawTimestamp,
                extraMetadata = extras.toString(),
                contentFormat = RecordBodyFormat.HTML.storageValue,
            ),
        )

        // 递归处理子回复
        val replyRows = replyObj.getAsJsonArray("replyRows")
        // Children inherit the resolved feed id, but each child's parent still comes first from
        // its own rid or rrid. The recursion depth equals the reply nesting depth.
        replyRows?.forEach { child ->
            if (child.isJsonObject) {
                parseReplyObject(child.asJsonObject, targetFeedId, rawTimestamp, hostApp, outList, seenIds)
            }
        }
    }

    /**
     * The collection order is `picArr`, then "pic", then "message_cover". Duplicates are removed
     * after the https rewrite, so http and https forms of the same image collapse into one.
     */
    private fun extractPictures(dataObj: JsonObject): List<String> {
        val pictures = mutableListOf<String>()
        
        val picArr = dataObj.getAsJsonArray("picArr")
        if (picArr != null && picArr.size() > 0) {
            for (el in picArr) {
                if (el.isJsonPrimitive) {
                    val u = fixCoolapkUrl(el.asString.trim())
                    if (u.isNotEmpty() && !pictures.contains(u)) {
                        pictures.add(u)
                    }
                }
            }
        }

        val pic = dataObj["pic"]?.asString?.trim().orEmpty()
        if (pic.isNotEmpty()) {
            val u = fixCoolapkUrl(pic)
            if (!pictures.contains(u)) {
                pictures.add(u)
            }
        }

        val cover = dataObj["message_cover"]?.asString?.trim().orEmpty()
        if (cover.isNotEmpty()) {
            val u = fixCoolapkUrl(cover)
            if (!pictures.contains(u)) {
                pictures.add(u)
            }
        }

        return pictures
    }

    /**
     * For ratings, the score and the per-item scores come first, then the message, then any
     * pictures not already present in the message text.
     */
    private fun buildContent(message: String, pictures: List<String>, type: String, dataObj: JsonObject): String {
        val sb = StringBuilder()

        // 点评 (评分 + 详细条目)
        if (type == "rating") {
            val ratingScore = dataObj["rating_score"]?.takeIf { it.isJsonPrimitive }?.asDouble
            val ratingItems = dataObj.getAsJsonArray("rating_item_info")

            if (ratingScore != null && ratingScore > 0) {
                sb.append("<p><b>评分：")
                // The raw score is halved to give the star value. A `rating_score` of 9 renders as
                // "4.5 ★ (9分)", and a score of 0 or a missing score omits this line.
                sb.append(String.format(Locale.US, "%.1f", ratingScore / 2.0))
                sb.append(" ★ (")
                sb.append(ratingScore.toInt())
                sb.append("分)</b></p>")
            }

            if (ratingItems != null && ratingItems.size() > 0) {
                val itemsList = mutableListOf<String>()
                for (el in ratingItems) {
                    if (el.isJsonObject) {
                        val name = el.asJsonObject["name"]?.asString.orEmpty()
                        val score = el.asJsonObject["v4_score"]?.asInt ?: 0
                        // Items without a name or with a `v4_score` of 0 or less are dropped. The
                        // rest are joined with " · ", as in "外观 5 · 续航 4".
                        if (name.isNotEmpty() && score > 0) {
                            itemsList.add("${escapeHtml(name)} $score")
                        }
                    }
                }
                if (itemsList.isNotEmpty()) {
                    sb.append("<p>")
                    sb.append(itemsList.joinToString(" · "))
                    sb.append("</p>")
                }
            }
        }

        val fixedMessage = fixCoolapkUrl(message)
        // A message that already contains "<br" or "<p" is kept as HTML. Otherwise each newline
        // becomes "<br/>". The message text is inserted without escaping.
        val hasHtmlTag = fixedMessage.contains("<br") || fixedMessage.contains("<p")
        sb.append(if (hasHtmlTag) fixedMessage else fixedMessage.replace("\n", "<br/>"))

        // A picture whose URL already appears in the message is skipped, so inline images are not
        // shown twice.
        val uniquePictures = mutableListOf<String>()
        for (pic in pictures) {
            if (!fixedMessage.contains(pic) ) {
                uniquePictures.add(pic)
            }
        }

        // The remaining pictures follow two line breaks, each in its own paragraph with an escaped
        // src.
        if (uniquePictures.isNotEmpty()) {
            sb.append("<br/><br/>")
            for (pic in uniquePictures) {
                sb.append("<p><img src=\"")
                sb.append(escapeHtml(pic))
                sb.append("\" /></p>")
            }
        }

        return sb.toString()
    }

    /**
     * Replies to a user start with "回复 @<name>: ", with the name escaped, ahead of the message and
     * any pictures.
     */
    private fun buildCommentContent(message: String, rusername: String, pictures: List<String>): String {
        val sb = StringBuilder()

        if (rusername.isNotEmpty()) {
            sb.append("回复 @")
            sb.append(escapeHtml(rusername))
            sb.append(": ")
        }

        val fixedMessage = fixCoolapkUrl(message)
        val hasHtmlTag = fixedMessage.contains("<br") || fixedMessage.contains("<p")
        sb.append(if (hasHtmlTag) fixedMessage else fixedMessage.replace("\n", "<br/>"))

        if (pictures.isNotEmpty()) {
            for (pic in pictures) {
                // The URLs are already rewritten by `parseReplyObject`, so the fixed form usually
                // equals `pic`. Both forms are checked against the message before an image is
                // appended.
                val u = fixCoolapkUrl(pic)
                if (!fixedMessage.contains(pic) && !fixedMessage.contains(u)) {
                    sb.append("<p><img src=\"")
                    sb.append(escapeHtml(u))
                    sb.append("\" /></p>")
                }
            }
        }

        return sb.toString()
    }

    /**
     * Five characters are escaped, including both quote kinds, so the output can be used in text
     * and in double-quoted attribute values.
     */
    private fun escapeHtml(text: String): String {
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * This is a plain substring replacement anywhere in the input, so whole message bodies get
     * every occurrence of the two http hosts upgraded. Other hosts are left unchanged.
     */
    private fun fixCoolapkUrl(url: String): String {
        return url.replace("http://image.coolapk.com", "https://image.coolapk.com")
            .replace("http://avatar.coolapk.com", "https://avatar.coolapk.com")
    }
}
