/*
 * Turns captured JSON responses for the "hupu" platform into UniversalRecord rows: one post record
 * for a thread-detail response, or one comment record per entry of a reply list. canHandle and
 * parse share the same three URL tests, and isThreadDetailUrl rules out the two reply shapes, so
 * each URL goes to at most one branch. Thread detail reads the modular
 * data.basicInfo/moduleConfigList shape when both are present, and otherwise offline_data.data
 * with root-level fallbacks. Reply lists look for the list array in several places and merge
 * quotes into blockquote HTML. Both paths run content through normalizeHtml and use the
 * obj/text/optLong helpers, which give null or "" instead of throwing on missing or mistyped
 * fields.
 */
package com.dalvalor.indexrecord.parser.hupu

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.RawDataParser
import java.util.regex.Pattern

/**
 * 虎扑帖子详情与回复列表解析器。
 *
 * - 详情：`data.basicInfo` + `data.moduleConfigList`，或 `offline_data.data`。
 * - 回复列表：`getsThreadLightReplyList` / `getsThreadPostList` / `getCheckReply`，
 *   依次从 `data.result.list`、`data.list`、`list` 取数据。
 */
object HupuParser : RawDataParser {
    override val platform: String = "hupu"

    /**
     * Group 1 is the run of digits after /threads/ or /threads/refactor/, with anything after a
     * further slash allowed; for example ".../threads/refactor/12345/x" gives "12345".
     */
    private val THREAD_DETAIL_REGEX = Regex(""".*/threads/(?:refactor/)?(\d+)(?:/.*)?$""")
    /**
     * The [?&] prefix makes sure only a real tid or pid query parameter matches, and not a longer
     * name that ends in "tid=" such as "xtid=".
     */
    private val TID_PARAM_REGEX = Regex("""[?&]tid=(\d+)""")
    private val PID_PARAM_REGEX = Regex("""[?&]pid=(\d+)""")

    /**
     * Both tests must pass: the request comes from hupu (by URL substring or host app), and it
     * matches one of the three endpoint shapes. A hupu URL of any other shape is rejected.
     */
    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        val isHupu = cleanUrl.contains("hupu.com") || raw.hostApp == "com.hupu.games"
        if (!isHupu) return false
        return isThreadDetailUrl(cleanUrl) ||
            isReplyListUrl(cleanUrl) ||
            isCheckReplyUrl(cleanUrl)
    }

    /**
     * The reply shapes are checked first, so a reply endpoint whose URL also contains
     * /threads/<digits> is never parsed as a detail page.
     */
    fun isThreadDetailUrl(cleanUrl: String): Boolean {
        return !isReplyListUrl(cleanUrl) &&
            !isCheckReplyUrl(cleanUrl) &&
            THREAD_DETAIL_REGEX.containsMatchIn(cleanUrl)
    }

    /**
     * A substring test, so these names match anywhere in the URL, including in the query.
     */
    fun isReplyListUrl(cleanUrl: String): Boolean =
        cleanUrl.contains("getsThreadPostList") ||
            cleanUrl.contains("getsThreadLightReplyList")

    /**
     * Unlike the reply-list test, this matches only when the URL ends exactly with this segment.
     */
    fun isCheckReplyUrl(cleanUrl: String): Boolean =
        cleanUrl.endsWith("/getCheckReply")

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        // If the JSON is malformed or its root is not an object, asJsonObject throws and
        // runCatching turns that into an empty result.
        val root = runCatching { JsonParser.parseString(raw.json).asJsonObject }.getOrNull() ?: return emptyList()
        return when {
            isThreadDetailUrl(cleanUrl) -> parseThreadDetail(root, raw, cleanUrl)
            isReplyListUrl(cleanUrl) || isCheckReplyUrl(cleanUrl) -> parseReplyList(root, raw, cleanUrl)
            else -> emptyList()
        }
    }

    // ─────────────────── Thread Detail ───────────────────

    private fun parseThreadDetail(
        root: JsonObject,
        raw: RawData,
        cleanUrl: String
    ): List<UniversalRecord> {
        // This is the last fallback for tid and is "" when the URL does not match the pattern.
        val tidFromUrl = THREAD_DETAIL_REGEX.find(cleanUrl)?.groups?.get(1)?.value ?: ""

        // 两种形态：
        // A) 模块化结构：{ "data": { "basicInfo": {...}, "moduleConfigList": {...}, "replies": N, "lights": N } }
        // B) offline_data 结构：{ "offline_data": { "data": { "tid": .., "title": .., "content": .., ... } } }
        val newDataObj = obj(root, "data")
        // Branch A needs both basicInfo and moduleConfigList to be objects. If either is missing,
        // the code falls to branch B even when data exists.
        val basicInfo = newDataObj?.let { obj(it, "basicInfo") }
        val moduleConfigList = newDataObj?.let { obj(it, "moduleConfigList") }

        // These are declared without initial values. Each branch assigns every one, and Kotlin's
        // definite-assignment check enforces that.
        var tid: String
        var title: String
        var contentHtml: String
        var authorName: String
        var authorId: String
        var authorAvatar: String
        var fid: String
        var forumName: String
        var createTimeMs: Long
        var replies: Long?
        var lights: Long?

        if (basicInfo != null && moduleConfigList != null) {
            // Branch A: 模块化结构
            tid = text(basicInfo, "tid").ifEmpty { tidFromUrl }
            // Each module is read as moduleConfigList.<name>.moduleContent.<field>, and a missing
            // level at any depth gives "".
            val titleModule = obj(moduleConfigList, "title")
            val titleContent = titleModule?.let { obj(it, "moduleContent") }
            title = (titleContent?.let { text(it, "title") } ?: "").trim()

            val bodyModule = obj(moduleConfigList, "content")
            val bodyContent = bodyModule?.let { obj(it, "moduleContent") }
            contentHtml = bodyContent?.let { text(it, "content") } ?: ""

            val userModule = obj(moduleConfigList, "user")
            val userContent = userModule?.let { obj(it, "moduleContent") }
            authorName = userContent?.let { text(it, "name") } ?: ""
            authorId = userContent?.let { text(it, "puid") } ?: ""
            authorAvatar = userContent?.let { text(it, "header") } ?: ""

            // create_time is in seconds, so 1700000000 becomes 1700000000000 ms. A value that is
            // zero, missing or not numeric falls back to the capture timestamp.
            val ctRaw = optLong(basicInfo, "create_time") ?: 0L
            createTimeMs = if (ctRaw > 0) ctRaw * 1000 else raw.timestamp
            fid = text(basicInfo, "fid")
            // topicName is preferred, and topicCategoryName is used only when it is empty.
            forumName = text(basicInfo, "topicName").ifEmpty { text(basicInfo, "topicCategoryName") }
            // Reply and light counts are read from data, not basicInfo. When absent they stay null
            // and are left out of the metadata.
            replies = newDataObj?.let { optLong(it, "replies") }
            lights = newDataObj?.let { optLong(it, "lights") }
        } else {
            // Branch B: offline_data 结构
            val offline = obj(root, "offline_data")
            val inner = offline?.let { obj(it, "data") }
            // The tid is taken from offline_data.data.tid, then root.tid, then the URL path, with
            // each step used only if the earlier one is empty.
            tid = (inner?.let { text(it, "tid") } ?: "").ifEmpty { text(root, "tid") }.ifEmpty { tidFromUrl }
            title = (inner?.let { text(it, "title") } ?: "").ifEmpty { text(root, "title") }.trim()
            contentHtml = inner?.let { text(it, "content") } ?: ""
            authorName = (inner?.let { text(it, "username") } ?: "").ifEmpty { text(root, "userName") }
            // The author id is taken from inner puid, then inner author_puid, then root puid.
            authorId = (inner?.let { text(it, "puid") } ?: "").ifEmpty { inner?.let { text(it, "author_puid") } ?: "" }
                .ifEmpty { text(root, "puid") }
            authorAvatar = inner?.let { text(it, "userImg") } ?: ""
            if (authorAvatar.isEmpty()) {
                // If the avatar is missing from userImg, it falls back to root.author.header.
                authorAvatar = obj(root, "author")?.let { text(it, "header") } ?: ""
            }
            val ctRaw = inner?.let { optLong(it, "create_time") } ?: 0L
            createTimeMs = if (ctRaw > 0) ctRaw * 1000 else raw.timestamp
            val forum = inner?.let { obj(it, "forum") }
            fid = forum?.let { text(it, "fid") } ?: ""
            if (fid.isEmpty()) fid = text(root, "fid")
            forumName = forum?.let { text(it, "name") } ?: ""
            if (forumName.isEmpty()) forumName = text(root, "forum_name")
            // Here ?: falls back only when the inner value is null (missing or not numeric),
            // unlike the string fields, which also fall back on "". An inner count of 0 is kept.
            replies = inner?.let { optLong(it, "replies") } ?: optLong(root, "replies")
            lights = inner?.let { optLong(it, "lights") } ?: optLong(root, "lights")
        }

        // Without a tid neither a platformId nor a source URL can be built, so the response yields
        // no record.
        if (tid.isEmpty()) return emptyList()

        contentHtml = normalizeHtml(contentHtml)

        // Only known values are stored. For example, fid "34" and replies 12 with the rest missing
        // give {"fid":"34","replies":12}.
        val extraJson = JsonObject().apply {
            if (fid.isNotEmpty()) addProperty("fid", fid)
            if (forumName.isNotEmpty()) addProperty("forum_name", forumName)
            replies?.let { addProperty("replies", it) }
            lights?.let { addProperty("lights", it) }
        }

        // The id "hupu_post_<tid>" has the same form parseReplyList builds as parentId for
        // top-level replies, which ties those comments to this post.
        return listOf(
            UniversalRecord(
                platform = platform,
                recordType = "post",
                sourceApp = raw.hostApp.ifEmpty { "com.hupu.games" },
                platformId = "hupu_post_$tid",
                title = title.ifEmpty { "虎扑帖子" },
                content = contentHtml,
                authorId = authorId,
                authorName = authorName,
                authorAvatar = authorAvatar,
                sourceUrl = "https://bbs.hupu.com/$tid.html",
                parentId = "",
                publishTime = createTimeMs,
                captureTime = raw.timestamp,
                extraMetadata = extraJson.toString(),
                contentFormat = RecordBodyFormat.HTML.storageValue
            )
        )
    }

    // ─────────────────── Reply List ───────────────────

    private fun parseReplyList(
        root: JsonObject,
        raw: RawData,
        cleanUrl: String
    ): List<UniversalRecord> {
        // The tid is looked for in raw.url first, then cleanUrl. It drives both the reply's parent
        // link and its source URL.
        val tidFromUrl = TID_PARAM_REGEX.find(raw.url)?.groups?.get(1)?.value
            ?: TID_PARAM_REGEX.find(cleanUrl)?.groups?.get(1)?.value
            ?: ""

        val data = obj(root, "data")
        // data.result is preferred. root.result is used only when data or data.result is missing.
        val resultObj = data?.let { obj(it, "result") } ?: obj(root, "result")

        // The list is looked up in the chosen result object, then data.list, then root.list. If
        // none is an array, nothing is returned.
        val listArr = resultObj?.get("list")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: data?.get("list")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: root.get("list")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: return emptyList()

        // Only check-reply responses get a current post id: the pid query parameter from raw.url,
        // then cleanUrl, then result.post_info.pid.
        val currentPostId = when {
            isCheckReplyUrl(cleanUrl) ->
                PID_PARAM_REGEX.find(raw.url)?.groups?.get(1)?.value
                    ?: PID_PARAM_REGEX.find(cleanUrl)?.groups?.get(1)?.value
                    ?: resultObj?.let { obj(it, "post_info") }?.let { text(it, "pid") }
                    ?: ""
            else -> ""
        }
        // A known pid makes the replies children of that comment, for example pid=987 gives
        // "hupu_comment_987". Otherwise tid=123 gives "hupu_post_123", and with neither the value
        // is "".
        val parentPostId = when {
            currentPostId.isNotEmpty() -> "hupu_comment_$currentPostId"
            tidFromUrl.isNotEmpty() -> "hupu_post_$tidFromUrl"
            else -> ""
        }

        val out = ArrayList<UniversalRecord>()
        for (element in listArr) {
            // Non-object entries and entries with a blank pid are skipped without affecting the
            // rest of the list.
            if (!element.isJsonObject) continue
            val c = element.asJsonObject
            val pid = text(c, "pid").trim().takeIf { it.isNotEmpty() } ?: continue
            val authorName = text(c, "userName")
            val authorId = text(c, "puid")
            val avatar = text(c, "userImg")
            val ctRaw = optLong(c, "create_time") ?: 0L
            val ctMs = if (ctRaw > 0) ctRaw * 1000 else raw.timestamp
            val floor = text(c, "floor")
            // light_count is preferred over allLightCount. The result is 0 if both are missing,
            // and only a positive count is written to the metadata.
            val light = (optLong(c, "light_count") ?: optLong(c, "allLightCount") ?: 0L)
            val location = text(c, "location")
            var html = text(c, "content")

            // quote 合并为 <blockquote>
            val quoteArr = c.get("quote")?.takeIf { it.isJsonArray }?.asJsonArray
            // Each quote object becomes its own blockquote, appended in array order.
            val blockquote = StringBuilder()
            var quotePostId: String? = null
            if (quoteArr != null && quoteArr.size() > 0) {
                for (q in quoteArr) {
                    if (!q.isJsonObject) continue
                    val qo = q.asJsonObject
                    // Only the first non-empty quote pid is kept, and later quotes do not override
                    // it.
                    if (quotePostId == null) {
                        val qp = text(qo, "pid")
                        if (qp.isNotEmpty()) quotePostId = qp
                    }
                    val qHeaderArr = qo.get("header")?.takeIf { it.isJsonArray }?.asJsonArray
                    // The quote author comes from the first element of the header array if it is a
                    // primitive. The regex unwraps each anchor to its text, so '<a
                    // href="x">abc</a> said' becomes "abc said".
                    val qHeaderHtml = qHeaderArr?.firstOrNull()?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                    val qAuthor = qHeaderHtml.replace(Regex("<a[^>]+>([^<]+)</a>"), "$1")
                    val qContent = text(qo, "content")
                    blockquote.append("<blockquote>")
                    if (qAuthor.isNotEmpty()) blockquote.append(qAuthor).append("<br/>")
                    blockquote.append(qContent)
                    blockquote.append("</blockquote>")
                }
            }
            if (blockquote.isNotEmpty()) {
                // The reply body is wrapped in <p> unless it already starts with <p or <div. The
                // quotes are then put in front of it, so the quoted text comes before the reply.
                html = if (html.startsWith("<p") || html.startsWith("<div")) html else "<p>$html</p>"
                html = blockquote.toString() + html
            }

            // quote_pid prefers the quoted post's pid, then the check-reply post id. With neither,
            // the key is left out.
            val resolvedQuotePostId = when {
                !quotePostId.isNullOrEmpty() -> quotePostId
                currentPostId.isNotEmpty() -> currentPostId
                else -> null
            }
            val title = if (authorName.isNotBlank()) "回复: $authorName" else "回复"
            html = normalizeHtml(html)

            val extraJson = JsonObject().apply {
                if (tidFromUrl.isNotEmpty()) addProperty("tid", tidFromUrl)
                if (floor.isNotEmpty()) addProperty("floor", floor)
                if (location.isNotEmpty()) addProperty("location", location)
                if (light > 0) addProperty("light_count", light)
                resolvedQuotePostId?.let { addProperty("quote_pid", it) }
            }

            // sourceUrl is "" when no tid was found, while the comment itself is still emitted.
            out.add(
                UniversalRecord(
                    platform = platform,
                    recordType = "comment",
                    sourceApp = raw.hostApp.ifEmpty { "com.hupu.games" },
                    platformId = "hupu_comment_$pid",
                    title = title,
                    content = html,
                    authorId = authorId,
                    authorName = authorName,
                    authorAvatar = avatar,
                    sourceUrl = if (tidFromUrl.isNotEmpty()) "https://bbs.hupu.com/$tidFromUrl.html" else "",
                    parentId = parentPostId,
                    publishTime = ctMs,
                    captureTime = raw.timestamp,
                    extraMetadata = extraJson.toString(),
                    contentFormat = RecordBodyFormat.HTML.storageValue
                )
            )
        }
        // This can be empty when every entry was skipped.
        return out
    }

    /**
     * Runs once per hupu-img <center> block and replaces the whole block with a bare image
     * paragraph. The URL is taken from data_url, then data-origin, then src. When none is found it
     * returns "", which deletes the block.
     */
    private fun buildImageHtml(match: MatchResult): CharSequence {
        val centerHtml = match.value

        // 提取URL优先级：data_url > data-origin > src
        var imgUrl: String? = null

        // 优先使用 data_url
        val dataUrlPattern = Pattern.compile("""data_url=["']([^"']+)["']""")
        // find() takes only the first data_url inside the block.
        val dataUrlMatcher = dataUrlPattern.matcher(centerHtml)
        if (dataUrlMatcher.find()) {
            imgUrl = dataUrlMatcher.group(1)
        }

        // 其次使用 data-origin
        if (imgUrl.isNullOrEmpty()) {
            val dataOriginPattern = Pattern.compile("""data-origin=["']([^"']+)["']""")
            val dataOriginMatcher = dataOriginPattern.matcher(centerHtml)
            if (dataOriginMatcher.find()) {
                imgUrl = dataOriginMatcher.group(1)
            }
        }

        // 最后使用 src
        if (imgUrl.isNullOrEmpty()) {
            val srcPattern = Pattern.compile("""src=["']([^"']+)["']""")
            val srcMatcher = srcPattern.matcher(centerHtml)
            if (srcMatcher.find()) {
                imgUrl = srcMatcher.group(1)
            }
        }

        // 如果没有找到任何图片URL，返回空
        return if (!imgUrl.isNullOrEmpty()) {
            "<p><img src=\"$imgUrl\" /></p>"
        } else {
            ""
        }
    }

    /**
     * Only <img> tags containing "day.png" or "default" anywhere in the tag are rewritten. Every
     * other tag is returned unchanged.
     */
    private fun replaceDefaultImageSrc(match: MatchResult): CharSequence {
        val imgTag = match.value

        // 检查是否包含默认图片标识
        if (imgTag.contains("day.png") || imgTag.contains("default")) {
            // 优先从 data-origin 提取真实图片URL
            val dataOriginPattern = Pattern.compile("""data-origin=["']([^"']+)["']""")
            val dataOriginMatcher = dataOriginPattern.matcher(imgTag)
            // The order here is data-origin, then data_url, then data-src, which differs from the
            // order in buildImageHtml.
            var realImgUrl: String? = null
            if (dataOriginMatcher.find()) {
                realImgUrl = dataOriginMatcher.group(1)
            }

            // 如果没有 data-origin，尝试其他属性
            if (realImgUrl.isNullOrEmpty()) {
                val dataUrlPattern = Pattern.compile("""data_url=["']([^"']+)["']""")
                val dataUrlMatcher = dataUrlPattern.matcher(imgTag)
                if (dataUrlMatcher.find()) {
                    realImgUrl = dataUrlMatcher.group(1)
                }
            }

            if (realImgUrl.isNullOrEmpty()) {
                val dataSrcPattern = Pattern.compile("""data-src=["']([^"']+)["']""")
                val dataSrcMatcher = dataSrcPattern.matcher(imgTag)
                if (dataSrcMatcher.find()) {
                    realImgUrl = dataSrcMatcher.group(1)
                }
            }

            // 将 src 替换为真实URL
            if (!realImgUrl.isNullOrEmpty()) {
                val srcPattern = Pattern.compile("""src=["'][^"']+["']""")
                // replaceAll rewrites every src= match in the tag to point at the recovered URL.
                // If no URL was found, the tag falls through unchanged.
                return srcPattern.matcher(imgTag).replaceAll("src=\"$realImgUrl\"")
            }
        }

        return imgTag
    }

    /**
     * Center blocks are replaced first, so the <img> tags they produce also go through the second
     * pass. DOT_MATCHES_ALL lets a block span lines, and the lazy .*? stops at the first
     * </center>.
     */
    private fun normalizeHtml(html: String): String {
        if (html.isEmpty()) return ""
        // 先把 hupu-img 的 <center> 块换成简单的图片段落，再修正占位图的 src
        val withImages = Regex(
            """<center[^>]*class=["'][^"']*hupu-img[^"']*["'][^>]*>.*?</center>""",
            RegexOption.DOT_MATCHES_ALL
        ).replace(html) { buildImageHtml(it) }
        // Runs over every <img>, including ones just generated, which stay as they are unless they
        // contain a placeholder marker and a recoverable attribute.
        return Regex("<img[^>]+>").replace(withImages) { replaceDefaultImageSrc(it) }
    }

    /**
     * A missing or non-primitive field gives null. A primitive that is not numeric, such as "abc",
     * makes asLong throw, and runCatching turns that into null. Numeric strings like "123" parse
     * to 123.
     */
    private fun optLong(obj: JsonObject, field: String): Long? {
        val el = obj.get(field)?.takeIf { it.isJsonPrimitive } ?: return null
        return runCatching { el.asLong }.getOrNull()
    }

    /**
     * Gives null for a missing field or any non-object, including JSON null, so callers can chain
     * with ?.let.
     */
    private fun obj(obj: JsonObject, field: String): JsonObject? {
        val el = obj.get(field)?.takeIf { it.isJsonObject } ?: return null
        return el.asJsonObject
    }

    /**
     * Numbers and booleans come back in their string form, for example tid 123 gives "123". A
     * missing field, JSON null or a non-primitive gives "".
     */
    private fun text(obj: JsonObject, field: String): String {
        val el = obj.get(field)?.takeIf { it.isJsonPrimitive } ?: return ""
        return el.asString ?: ""
    }
}
