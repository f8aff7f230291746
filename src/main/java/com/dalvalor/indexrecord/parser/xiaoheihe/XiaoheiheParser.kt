/*
 * Turns captured Xiaoheihe forum API responses into UniversalRecord posts and comments. canHandle
 * accepts a capture when it has a Xiaoheihe host marker and one of three endpoint paths. parse
 * reads the JSON once, drops responses whose status is present but not "ok", and hands off by path
 * to the link-tree, web-view or sub-comment handler. Post bodies become Markdown through
 * formatPostBody and formatContentBlocks, and comments are built by buildCommentRecord. Records
 * point to each other through the parentId strings "xiaoheihe_post_<id>" and
 * "xiaoheihe_comment_<id>". The private JsonObject extensions read fields leniently and return
 * empty or null instead of throwing.
 */
package com.dalvalor.indexrecord.parser.xiaoheihe

import app.export.HtmlToMarkdown
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.RawDataParser
import org.jsoup.Jsoup

/**
 * 小黑盒帖子/评论解析器。
 * 支持 `/bbs/app/link/tree`（结构化评论）、`/bbs/app/comment/sub/comments`（楼中楼回复）
 * 和 `/bbs/app/link/web/view`（含 content 数组与 HTML 的帖子详情）。
 */
object XiaoheiheParser : RawDataParser {

    override val platform = "xiaoheihe"

    /**
     * Each pattern captures `\w+` (letters, digits, underscore), so the value stops at the first
     * other character such as `&` or `#`.
     */
    private val LINK_ID_REGEX = Regex("""[?&]link_id=(\w+)""")
    private val ROOT_COMMENT_ID_REGEX = Regex("""[?&]root_comment_id=(\w+)""")

    /**
     * The host test is a substring match on cleanUrl, or an exact match on hostApp. Link-tree and
     * sub-comment paths are accepted whatever the body is. The web-view path is accepted only when
     * the payload, after leading whitespace, begins with `{`.
     */
    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        val isXhh = cleanUrl.contains("xiaoheihe.cn")
            || cleanUrl.contains("maxjia.com")
            || cleanUrl.contains("heybox")
            || raw.hostApp == "com.max.xiaoheihe"
        if (!isXhh) return false
        return isLinkTreeUrl(cleanUrl)
            || isSubCommentsUrl(cleanUrl)
            || (isWebViewUrl(cleanUrl) && raw.json.trimStart().startsWith("{"))
    }

    fun isLinkTreeUrl(cleanUrl: String): Boolean = cleanUrl.contains("/bbs/app/link/tree")

    fun isSubCommentsUrl(cleanUrl: String): Boolean =
        cleanUrl.contains("/bbs/app/comment/sub/comments")

    fun isWebViewUrl(cleanUrl: String): Boolean = cleanUrl.contains("/bbs/app/link/web/view")

    /**
     * Malformed JSON or a non-object root gives an empty list rather than an exception. A missing
     * or non-primitive status reads as "" and is let through. Paths are tested in the order link
     * tree, web view, sub-comments, so a URL containing more than one path goes to the first
     * match.
     */
    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val root = runCatching { JsonParser.parseString(raw.json).asJsonObject }.getOrNull()
            ?: return emptyList()

        val status = root.text("status")
        if (status.isNotEmpty() && status != "ok") return emptyList()

        return when {
            isLinkTreeUrl(cleanUrl) -> parseLinkTree(root, raw, cleanUrl)
            isWebViewUrl(cleanUrl) -> parseWebView(root, raw, cleanUrl)
            isSubCommentsUrl(cleanUrl) -> parseSubComments(root, raw, cleanUrl)
            else -> emptyList()
        }
    }

    /**
     * Emits at most one post record from result.link.body, then one record for each usable comment
     * in result.comment.comments, in array order.
     */
    private fun parseLinkTree(
        root: JsonObject,
        raw: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val result = root.objectOrNull("result") ?: return emptyList()
        val link = result.objectOrNull("link")
        val linkBody = link?.objectOrNull("body")
        val records = mutableListOf<UniversalRecord>()
        var linkId = ""

        if (link != null && linkBody != null) {
            // The link ID falls back from the body field to the cleaned URL and then to the raw
            // capture URL. Comment records below reuse it, so an empty value leaves them without a
            // post parent or source URL.
            linkId = linkBody.text("link_id").ifEmpty { cleanUrl.extractParam(LINK_ID_REGEX) }
                .ifEmpty { raw.url.extractParam(LINK_ID_REGEX) }
            val title = linkBody.text("title").trim()
            val text = formatPostBody(linkBody.text("text"))
            val user = linkBody.objectOrNull("user")
            val username = user?.text("username").orEmpty()
            val userId = user?.text("userid").orEmpty()
            val avatar = user?.text("avatar").orEmpty()
                .ifEmpty { user?.text("avartar").orEmpty() }
            val createSeconds = linkBody.long("create_time") ?: 0L
            // Converts seconds to milliseconds, so 1700000000 becomes 1700000000000. A missing,
            // zero, negative or non-numeric value falls back to the capture time.
            val timestamp = if (createSeconds > 0) createSeconds * 1000L else raw.timestamp
            val ipLocation = linkBody.text("ip_location")
            val stats = link.objectOrNull("stats")
            val likeCount = stats?.long("link_award_num")
            val favCount = stats?.long("favour_count")
            val commentCount = stats?.long("comment_num")
            val batteryCount = stats?.objectOrNull("battery")?.long("count")

            val shareInfo = link.objectOrNull("share_info")
            // The constructed web-view URL is used only when share_url is empty and a link ID is
            // known; otherwise the source URL stays "".
            val permalink = shareInfo?.text("share_url").orEmpty().ifEmpty {
                if (linkId.isNotEmpty()) "https://api.xiaoheihe.cn/bbs/app/link/web/view?link_id=$linkId" else ""
            }

            // Each stat is written under both its source key and a generic key. A stat that is
            // absent from the response is left out, not stored as zero.
            val fields = JsonObject().apply {
                if (ipLocation.isNotEmpty()) addProperty("ip_location", ipLocation)
                if (likeCount != null) {
                    addProperty("link_award_num", likeCount)
                    addProperty("like_count", likeCount)
                }
                if (favCount != null) {
                    addProperty("favour_count", favCount)
                    addProperty("favlists_count", favCount)
                }
                if (commentCount != null) {
                    addProperty("comment_num", commentCount)
                    addProperty("reply_count", commentCount)
                }
                if (batteryCount != null) addProperty("battery_count", batteryCount)
                if (linkId.isNotEmpty()) addProperty("link_id", linkId)
            }

            // The post record is emitted only when a link ID was resolved. The comment loop below
            // still runs either way.
            if (linkId.isNotEmpty()) {
                records += UniversalRecord(
                    platform = platform,
                    recordType = "post",
                    sourceApp = raw.hostApp.ifEmpty { "com.max.xiaoheihe" },
                    platformId = "xiaoheihe_post_$linkId",
                    title = title.ifEmpty { "小黑盒帖子" },
                    content = text,
                    authorId = userId,
                    authorName = username,
                    authorAvatar = avatar,
                    sourceUrl = permalink,
                    parentId = "",
                    publishTime = timestamp,
                    captureTime = raw.timestamp,
                    extraMetadata = fields.toString(),
                    contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
                )
            }
        }

        // When there is no comment array, the result is just the post record, if one was built.
        val comments = result.objectOrNull("comment")?.array("comments") ?: return records

        for (commentElement in comments) {
            if (!commentElement.isJsonObject) continue
            // Each element is a group whose "comment" array begins with the root comment and is
            // followed by its replies. Non-object elements and empty groups are skipped.
            val subs = commentElement.asJsonObject.array("comment") ?: continue
            if (subs.size() == 0) continue

            // Holds the group's root comment ID between iterations. If the entry at index 0 is
            // skipped (not an object, or no commentid), this stays "", and the later entries get
            // an empty root ID.
            var groupRootCommentId = ""
            for (i in 0 until subs.size()) {
                val subElement = subs[i]
                if (!subElement.isJsonObject) continue
                val sub = subElement.asJsonObject
                val commentId = sub.text("commentid")
                if (commentId.isEmpty()) continue

                // 每组首条为根评论，其后的回复沿用根评论 ID
                val rootCommentId = if (i == 0) commentId else groupRootCommentId
                val replyId = sub.text("replyid")
                // A root comment hangs off the post. A reply hangs off its replyid, and a replyid
                // of "0" counts as absent. Otherwise it hangs off the group root. Example: group
                // [10, 11 with replyid 10, 12 with replyid 0] gives parents post_X, comment_10 and
                // comment_10.
                val parentId = when {
                    i == 0 -> if (linkId.isNotEmpty()) "xiaoheihe_post_$linkId" else ""
                    replyId.isNotEmpty() && replyId != "0" -> "xiaoheihe_comment_$replyId"
                    rootCommentId.isNotEmpty() -> "xiaoheihe_comment_$rootCommentId"
                    else -> if (linkId.isNotEmpty()) "xiaoheihe_post_$linkId" else ""
                }

                records += buildCommentRecord(
                    c = sub,
                    raw = raw,
                    linkId = linkId,
                    rootCommentId = rootCommentId,
                    replyId = replyId,
                    parentId = parentId,
                )
                // After index 0 this reassigns the same value, so the root ID is kept for the rest
                // of the group.
                groupRootCommentId = rootCommentId
            }
        }

        return records
    }

    /**
     * Replies from this endpoint have no group structure. Root comment and link IDs come only from
     * the query string of cleanUrl, or of raw.url when cleanUrl lacks them. Parent priority is
     * replyid (other than "0"), then the URL's root comment, then the post.
     */
    private fun parseSubComments(
        root: JsonObject,
        raw: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val result = root.objectOrNull("result") ?: return emptyList()
        val comments = result.array("comments") ?: return emptyList()
        val rootCommentId = cleanUrl.extractParam(ROOT_COMMENT_ID_REGEX)
            .ifEmpty { raw.url.extractParam(ROOT_COMMENT_ID_REGEX) }
        val linkId = cleanUrl.extractParam(LINK_ID_REGEX)
            .ifEmpty { raw.url.extractParam(LINK_ID_REGEX) }

        val records = mutableListOf<UniversalRecord>()
        for (element in comments) {
            if (!element.isJsonObject) continue
            val c = element.asJsonObject
            val commentId = c.text("commentid")
            if (commentId.isEmpty()) continue
            val replyId = c.text("replyid")
            val parentId = when {
                replyId.isNotEmpty() && replyId != "0" -> "xiaoheihe_comment_$replyId"
                rootCommentId.isNotEmpty() -> "xiaoheihe_comment_$rootCommentId"
                linkId.isNotEmpty() -> "xiaoheihe_post_$linkId"
                else -> ""
            }
            records += buildCommentRecord(
                c = c,
                raw = raw,
                linkId = linkId,
                rootCommentId = rootCommentId,
                replyId = replyId,
                parentId = parentId,
            )
        }
        return records
    }

    /**
     * Produces exactly one post record, or none when no link ID can be found in "linkid",
     * "link_id" or either URL.
     */
    private fun parseWebView(
        root: JsonObject,
        raw: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> {
        val result = root.objectOrNull("result") ?: return emptyList()
        val link = result.objectOrNull("link") ?: return emptyList()
        val linkId = link.text("linkid").ifEmpty { link.text("link_id") }
            .ifEmpty { cleanUrl.extractParam(LINK_ID_REGEX) }
            .ifEmpty { raw.url.extractParam(LINK_ID_REGEX) }
        if (linkId.isEmpty()) return emptyList()

        val title = link.text("title").trim()
        val contentBlocks = link.array("content")
        val bodyFromContent = contentBlocks?.let { formatContentBlocks(it) }.orEmpty()
        // When the content blocks produce no text, the trimmed description is used instead.
        val bodyText = bodyFromContent.ifEmpty { link.text("description").trim() }

        // "poster" is preferred over "user". The author ID falls back to a top-level userid when
        // the user object lacks one.
        val user = link.objectOrNull("poster") ?: link.objectOrNull("user")
        val username = user?.text("username").orEmpty()
        val userId = user?.text("userid").orEmpty().ifEmpty { link.text("userid") }
        val avatar = user?.text("avatar").orEmpty()
            .ifEmpty { user?.text("avartar").orEmpty() }

        // create_at is tried before create_time, and the same seconds-to-milliseconds rule applies
        // as for link-tree posts.
        val createSeconds = link.long("create_at") ?: link.long("create_time") ?: 0L
        val timestamp = if (createSeconds > 0) createSeconds * 1000L else raw.timestamp
        val ipLocation = link.text("ip_location")
        val likeCount = link.long("up")
        val batteryCount = link.objectOrNull("battery")?.long("count")
        // The link ID is non-empty here, so the fallback URL is always well formed.
        val shareUrl = link.text("share_url").ifEmpty {
            "https://api.xiaoheihe.cn/bbs/app/link/web/view?link_id=$linkId"
        }

        val fields = JsonObject().apply {
            if (ipLocation.isNotEmpty()) addProperty("ip_location", ipLocation)
            if (likeCount != null) {
                addProperty("up", likeCount)
                addProperty("like_count", likeCount)
            }
            if (batteryCount != null) addProperty("battery_count", batteryCount)
            // Added unconditionally, unlike in parseLinkTree, because an empty link ID already
            // returned above.
            addProperty("link_id", linkId)
        }

        return listOf(
            UniversalRecord(
                platform = platform,
                recordType = "post",
                sourceApp = raw.hostApp.ifEmpty { "com.max.xiaoheihe" },
                platformId = "xiaoheihe_post_$linkId",
                title = title.ifEmpty { "小黑盒帖子" },
                content = bodyText,
                authorId = userId,
                authorName = username,
                authorAvatar = avatar,
                sourceUrl = shareUrl,
                parentId = "",
                publishTime = timestamp,
                captureTime = raw.timestamp,
                extraMetadata = fields.toString(),
                contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
            ),
        )
    }

    /**
     * Callers only pass objects with a non-empty commentid, so platformId is never the bare
     * prefix. The content is kept as plain text, not Markdown.
     */
    private fun buildCommentRecord(
        c: JsonObject,
        raw: RawData,
        linkId: String,
        rootCommentId: String,
        replyId: String,
        parentId: String,
    ): UniversalRecord {
        val commentId = c.text("commentid")
        val text = c.text("text")
        val user = c.objectOrNull("user")
        val username = user?.text("username").orEmpty()
        val userId = user?.text("userid").orEmpty()
        val avatar = user?.text("avatar").orEmpty()
            .ifEmpty { user?.text("avartar").orEmpty() }
        val replyUsername = c.objectOrNull("replyuser")?.text("username").orEmpty()

        val createSeconds = c.long("create_at") ?: 0L
        val timestamp = if (createSeconds > 0) createSeconds * 1000L else raw.timestamp
        val likeCount = c.long("up")
        val floorNum = c.long("floor_num")
        val childNum = c.long("child_num")
        val ipLocation = c.text("ip_location")

        // The title names the user being replied to when there is one, otherwise the comment's own
        // author, and otherwise just "回复".
        val title = when {
            replyUsername.isNotBlank() -> "回复 $replyUsername"
            username.isNotBlank() -> "回复: $username"
            else -> "回复"
        }

        val fields = JsonObject().apply {
            if (linkId.isNotEmpty()) addProperty("link_id", linkId)
            if (rootCommentId.isNotEmpty()) addProperty("root_comment_id", rootCommentId)
            if (replyId.isNotEmpty() && replyId != "0") addProperty("reply_id", replyId)
            if (ipLocation.isNotEmpty()) addProperty("ip_location", ipLocation)
            if (likeCount != null) {
                addProperty("up", likeCount)
                addProperty("like_count", likeCount)
            }
            // The floor number is stored as a string, while the other counters are stored as JSON
            // numbers.
            if (floorNum != null) addProperty("floor", floorNum.toString())
            if (childNum != null) {
                addProperty("child_num", childNum)
                addProperty("reply_count", childNum)
            }
        }

        // The source URL points to the post's web view with a `#comment_<id>` fragment, and is
        // empty when the link ID is unknown.
        return UniversalRecord(
            platform = platform,
            recordType = "comment",
            sourceApp = raw.hostApp.ifEmpty { "com.max.xiaoheihe" },
            platformId = "xiaoheihe_comment_$commentId",
            title = title,
            content = text,
            authorId = userId,
            authorName = username,
            authorAvatar = avatar,
            sourceUrl = if (linkId.isNotEmpty()) {
                "https://api.xiaoheihe.cn/bbs/app/link/web/view?link_id=$linkId#comment_$commentId"
            } else {
                ""
            },
            parentId = parentId,
            publishTime = timestamp,
            captureTime = raw.timestamp,
            extraMetadata = fields.toString(),
            contentFormat = RecordBodyFormat.PLAIN_TEXT.storageValue,
        )
    }

    /** 将 content 块转为 Markdown 片段。 */
    private fun formatContentBlocks(blocks: JsonArray): String {
        // Non-empty pieces are joined by a blank line. The separator is written only when
        // something is already present, so there is no leading or trailing gap.
        val sb = StringBuilder()
        // Holds image path keys found in html blocks. An img block is dropped only when an html
        // block earlier in the array already holds the same image, so order matters. Img blocks do
        // not add their own keys, so repeated img blocks all appear.
        val markdownImageSources = mutableSetOf<String>()
        for (element in blocks) {
            if (!element.isJsonObject) continue
            val block = element.asJsonObject
            when (block.text("type")) {
                "text" -> {
                    val t = block.text("text")
                    if (t.isNotEmpty()) {
                        if (sb.isNotEmpty()) sb.append("\n\n")
                        sb.append(t)
                    }
                }
                "img" -> {
                    // When "url" is empty, the block's text is used only if it is an http or https
                    // link.
                    val url = block.text("url").ifEmpty {
                        block.text("text").takeIf { it.startsWith("http://") || it.startsWith("https://") }
                    }.orEmpty()
                    val imageKey = imagePathKey(url)
                    // A URL with no path gives an empty key, and such an image is always kept.
                    if (url.isNotEmpty() && (imageKey.isEmpty() || imageKey !in markdownImageSources)) {
                        if (sb.isNotEmpty()) sb.append("\n\n")
                        sb.append("![image]($url)")
                    }
                }
                "simple_card" -> {
                    val card = block.objectOrNull("simple_card")
                    val title = card?.text("title").orEmpty()
                    val desc = card?.text("desc").orEmpty()
                    if (title.isNotEmpty() || desc.isNotEmpty()) {
                        if (sb.isNotEmpty()) sb.append("\n\n")
                        sb.append(
                            when {
                                // A title and a description render as a bold-titled quote line; if
                                // only one exists, it is quoted alone.
                                title.isNotEmpty() && desc.isNotEmpty() -> "> **$title**: $desc"
                                title.isNotEmpty() -> "> $title"
                                else -> "> $desc"
                            },
                        )
                    }
                }
                "html" -> {
                    val html = block.text("text")
                    if (html.isNotBlank()) {
                        // Keys are collected before the conversion and whether or not the
                        // converted Markdown is empty.
                        collectHtmlImageKeys(html, markdownImageSources)
                        val markdown = HtmlToMarkdown.convert(html)
                        if (markdown.isNotEmpty()) {
                            if (sb.isNotEmpty()) sb.append("\n\n")
                            sb.append(markdown)
                        }
                    }
                }
                else -> {
                    val t = block.text("text")
                    // Unknown block types contribute their text, except text beginning with
                    // "/storage/".
                    if (t.isNotEmpty() && !t.startsWith("/storage/")) {
                        if (sb.isNotEmpty()) sb.append("\n\n")
                        sb.append(t)
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * The link-tree body text may itself be a JSON array of content blocks. Text that does not
     * parse, or parses to something other than an array, is returned unchanged. So is text whose
     * blocks format to nothing.
     */
    private fun formatPostBody(rawText: String): String {
        if (rawText.isBlank()) return ""
        val blocks = runCatching {
            val element = JsonParser.parseString(rawText)
            if (element.isJsonArray) element.asJsonArray else null
        }.getOrNull() ?: return rawText
        val formatted = formatContentBlocks(blocks)
        return formatted.ifEmpty { rawText }
    }

    /**
     * For each img element, the first non-blank attribute in the listed order gives the URL.
     * Images whose key is empty are not recorded.
     */
    private fun collectHtmlImageKeys(html: String, out: MutableSet<String>) {
        Jsoup.parse(html).select("img").forEach { image ->
            val url = listOf("src", "data-src", "data-original", "data-actualsrc")
                .firstNotNullOfOrNull { attr -> image.attr(attr).trim().ifEmpty { null } }
                .orEmpty()
            val key = imagePathKey(url)
            if (key.isNotEmpty()) out += key
        }
    }

    /** 去掉协议与主机，取 `?` 之前的路径作为图片去重键；无路径时为空。 */
    private fun imagePathKey(url: String): String {
        val withoutScheme = url.substringAfter("://", url)
        return withoutScheme.substringAfter('/', "").substringBefore('?')
    }

    /**
     * Returns capture group 1 of the first match, or "" when nothing matches.
     */
    private fun String.extractParam(regex: Regex): String =
        regex.find(this)?.groupValues?.getOrNull(1).orEmpty()

    /**
     * Missing, null-less non-primitive, object or array values give "". Numbers and booleans come
     * back in their string form, so 123 becomes "123".
     */
    private fun JsonObject.text(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.asString.orEmpty()

    private fun JsonObject.long(key: String): Long? {
        val value = get(key)
        if (value == null || !value.isJsonPrimitive) return null
        // Gson converts numeric primitives, including numeric strings. Anything it cannot convert
        // to a long gives null rather than an exception.
        return value.asJsonPrimitive.runCatching { asLong }.getOrNull()
    }

    /**
     * Both getters return null for a missing key or a value of another JSON type, which lets
     * callers chain them with `?.`.
     */
    private fun JsonObject.objectOrNull(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.array(key: String): JsonArray? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray
}
