package com.dalvalor.indexrecord.parser.nga

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.hook.NgaHook
import com.dalvalor.indexrecord.parser.RawDataParser

object NgaParser : RawDataParser {

    override val platform: String = "nga"

    private val TID_PARAM_REGEX = Regex("""[?&]tid=(\d+)""")
    private val PID_TAG_REGEX = Regex("""\[pid=(\d+),\d+,\d+\]""")
    private val IMG_TAG_REGEX = Regex(
        """\[img\](.*?)\[/img\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val URL_WITH_TEXT_REGEX = Regex(
        """\[url=([^\]]+)\](.*?)\[/url\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val URL_PLAIN_REGEX = Regex(
        """\[url\](.*?)\[/url\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val TID_LINK_REGEX = Regex(
        """\[tid=(\d+)\](.*?)\[/tid\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val UID_TAG_REGEX = Regex(
        """\[uid=[^\]]*\](.*?)\[/uid\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val COLLAPSE_TITLE_REGEX = Regex(
        """\[collapse=([^\]]+)\](.*?)\[/collapse\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val COLLAPSE_PLAIN_REGEX = Regex(
        """\[collapse\](.*?)\[/collapse\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val QUOTE_REGEX = Regex(
        """\[quote\](.*?)\[/quote\]""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val REPLY_TO_HEADER_REGEX = Regex(
        """<b>\s*Reply\s+to\s+(?:\[pid=[^\]]+\][^\[]*\[/pid\]\s*)?Post\s+by\s+(.*?)</b>(?:\s*<br\s*/?>)*""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val LEADING_BR_REGEX = Regex(
        """^(?:\s*<br\s*/?>)+""",
        RegexOption.IGNORE_CASE
    )
    private val TRAILING_AFTER_QUOTE_REGEX = Regex(
        """(</blockquote>)(?!\s*<(?:p|div|blockquote)\b)((?:(?!</?blockquote\b).)+)""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val VIDEO_TAG_REGEX = Regex(
        """<video\b[^>]*\bsrc="([^"]+)"[^>]*>(?:</video>)?""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    private val SMILEY_TAG_REGEX = Regex("""\[s:[^:\]]+:([^\]]+)\]""")
    private val SIMPLE_BBCODE_STRIP_REGEX = Regex(
        """\[/?(?:size|color|font|align|flash|audio|code|list|\*|h|l|r)(?:=[^\]]*)?\]""",
        RegexOption.IGNORE_CASE
    )

    private const val DEFAULT_ATTACH_PREFIX = "https://img.nga.cn/attachments/"

    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        val target = raw.url.ifEmpty { cleanUrl }
        val isNgaApp = raw.hostApp == "gov.pianzong.androidnga"
        if (!isNgaApp && !NgaHook.isTargetUrl(target)) return false
        return target.contains("__lib=post") && target.contains("__act=list")
    }

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val root = runCatching { JsonParser.parseString(raw.json).asJsonObject }.getOrNull() ?: return emptyList()
        val code = root.getLong("code")
        if (code != null && code != 0L) return emptyList()

        val results = root.getArray("result") ?: return emptyList()
        val urlTid = TID_PARAM_REGEX.find(raw.url.ifEmpty { cleanUrl })?.groupValues?.getOrNull(1).orEmpty()
        val tsubject = root.getText("tsubject").trim()
        val tauthorId = root.getText("tauthorid")
        val tauthor = root.getText("tauthor")
        val fid = root.getText("fid")
        val forumName = root.getText("forum_name")
        val vrows = root.getLong("vrows")
        val replies = vrows?.let { (it - 1L).coerceAtLeast(0L) }
        val attachPrefix = root.getText("attachPrefix").ifEmpty { DEFAULT_ATTACH_PREFIX }

        val records = ArrayList<UniversalRecord>(results.size())

        for (item in results) {
            val post = item.asObj() ?: continue

            var tid = post.getText("tid")
            if (tid.isEmpty()) tid = urlTid
            var pid = post.getText("pid")
            val lou = post.getLong("lou") ?: -1L
            // Floor 0 or pid 0 marks the thread's opening post.
            val isMainPost = lou == 0L || pid == "0"

            if (tid.isEmpty()) continue
            if (!isMainPost && pid.isEmpty()) continue

            val author = post.getObject("author")
            var authorUid = if (author != null) author.getText("uid") else ""
            if (authorUid.isEmpty() && isMainPost) authorUid = tauthorId
            var authorName = if (author != null) author.getText("username") else ""
            if (authorName.isEmpty() && isMainPost) authorName = tauthor
            val avatarRaw = if (author != null) author.getText("avatar") else ""
            val authorAvatar = parseAvatar(avatarRaw)

            val timestamp = post.getLong("postdatetimestamp") ?: 0L
            val postTimestamp = if (timestamp > 0) timestamp * 1000L else raw.timestamp

            val rawContent = post.getText("content")
            val formattedContent = formatNgaContent(rawContent, attachPrefix, post.getArray("attches"))

            var postFid = post.getText("fid")
            if (postFid.isEmpty()) postFid = fid

            val voteGood = post.getLong("vote_good")
            val voteBad = post.getLong("vote_bad")
            val fromClient = post.getText("from_client")

            val extra = JsonObject().apply {
                addProperty("tid", tid)
                if (postFid.isNotEmpty()) addProperty("fid", postFid)
                if (forumName.isNotEmpty()) addProperty("forum_name", forumName)
                if (voteGood != null) addProperty("vote_good", voteGood)
                if (voteBad != null) addProperty("vote_bad", voteBad)
                if (fromClient.isNotEmpty()) addProperty("from_client", fromClient)
            }

            if (isMainPost) {
                if (vrows != null) extra.addProperty("vrows", vrows)
                if (replies != null) extra.addProperty("replies", replies)
                val localId = "nga_post_$tid"
                records += UniversalRecord(
                    platform = platform,
                    recordType = "post",
                    sourceApp = raw.hostApp.ifEmpty { "gov.pianzong.androidnga" },
                    platformId = localId,
                    title = tsubject.ifEmpty { post.getText("subject").trim() },
                    content = formattedContent,
                    authorId = authorUid,
                    authorName = authorName,
                    authorAvatar = authorAvatar,
                    sourceUrl = "https://ngabbs.com/read.php?tid=$tid",
                    parentId = "",
                    publishTime = postTimestamp,
                    captureTime = raw.timestamp,
                    extraMetadata = extra.toString(),
                    contentFormat = RecordBodyFormat.HTML.storageValue
                )
            } else {
                val replyTargetPid = extractReplyTargetPid(post, rawContent, pid)
                val parentId = if (replyTargetPid.isNotEmpty()) {
                    "nga_comment_$replyTargetPid"
                } else {
                    "nga_post_$tid"
                }

                extra.addProperty("pid", pid)
                extra.addProperty("post_id", "nga_post_$tid")
                if (lou >= 0) extra.addProperty("lou", lou)
                records += UniversalRecord(
                    platform = platform,
                    recordType = "comment",
                    sourceApp = raw.hostApp.ifEmpty { "gov.pianzong.androidnga" },
                    platformId = "nga_comment_$pid",
                    title = post.getText("subject").trim(),
                    content = formattedContent,
                    authorId = authorUid,
                    authorName = authorName,
                    authorAvatar = authorAvatar,
                    sourceUrl = "https://ngabbs.com/read.php?tid=$tid&pid=$pid",
                    parentId = parentId,
                    publishTime = postTimestamp,
                    captureTime = raw.timestamp,
                    extraMetadata = extra.toString(),
                    contentFormat = RecordBodyFormat.HTML.storageValue
                )
            }
        }

        return records
    }

    private fun extractReplyTargetPid(post: JsonObject, rawContent: String, selfPid: String): String {
        val commentToId = post.getText("comment_to_id").trim()
        if (commentToId.isNotEmpty() && commentToId != "0" && commentToId != selfPid) {
            return commentToId
        }

        val contentPid = PID_TAG_REGEX.find(rawContent)?.groupValues?.getOrNull(1).orEmpty()
        if (contentPid.isNotEmpty() && contentPid != "0" && contentPid != selfPid) {
            return contentPid
        }

        return ""
    }

    internal fun formatNgaContent(rawContent: String, attachPrefix: String, attaches: JsonArray?): String {
        var content = rawContent

        if (content.isNotBlank()) {
            content = VIDEO_TAG_REGEX.replace(content) { match ->
                val src = match.groupValues[1].trim()
                if (src.isNotEmpty() && isLinkUrl(src)) "<p><a href=\"${escapeAttr(src)}\">[视频]</a></p>" else ""
            }
            content = IMG_TAG_REGEX.replace(content) { match ->
                val src = resolveAttachUrl(match.groupValues[1].trim(), attachPrefix)
                if (src.isNotEmpty() && isLinkUrl(src)) "<p><img src=\"${escapeAttr(src)}\"/></p>" else ""
            }
            content = REPLY_TO_HEADER_REGEX.replace(content) { match ->
                "<blockquote>回复 ${match.groupValues[1].trim()}</blockquote>"
            }
            content = PID_TAG_REGEX.replace(content, "").replace("[/pid]", "")
            content = UID_TAG_REGEX.replace(content) { match ->
                "@${match.groupValues[1]}"
            }
            content = TID_LINK_REGEX.replace(content) { match ->
                "<a href=\"https://ngabbs.com/read.php?tid=${match.groupValues[1]}\">${match.groupValues[2]}</a>"
            }
            content = URL_WITH_TEXT_REGEX.replace(content) { match ->
                val url = match.groupValues[1].trim()
                if (isLinkUrl(url)) {
                    "<a href=\"${escapeAttr(url)}\">${match.groupValues[2]}</a>"
                } else {
                    match.groupValues[2]
                }
            }
            content = URL_PLAIN_REGEX.replace(content) { match ->
                val url = match.groupValues[1].trim()
                val escaped = escapeAttr(url)
                if (isLinkUrl(url)) "<a href=\"$escaped\">$escaped</a>" else escaped
            }
            content = COLLAPSE_TITLE_REGEX.replace(content) { match ->
                "<blockquote><b>${match.groupValues[1]}</b><br/>${match.groupValues[2]}</blockquote>"
            }
            content = COLLAPSE_PLAIN_REGEX.replace(content) { match ->
                "<blockquote>${match.groupValues[1]}</blockquote>"
            }
            content = QUOTE_REGEX.replace(content) { match ->
                val inner = match.groupValues[1].replace(LEADING_BR_REGEX, "").trim()
                "<blockquote>$inner</blockquote>"
            }
            // Wrap loose text that follows a quote block into its own paragraph.
            content = TRAILING_AFTER_QUOTE_REGEX.replace(content) { match ->
                val text = match.groupValues[2].replace(LEADING_BR_REGEX, "").trim()
                if (text.isEmpty()) match.groupValues[1] else "${match.groupValues[1]}<p>$text</p>"
            }
            content = content
                .replace("[b]", "<b>", ignoreCase = true)
                .replace("[/b]", "</b>", ignoreCase = true)
                .replace("[i]", "<i>", ignoreCase = true)
                .replace("[/i]", "</i>", ignoreCase = true)
                .replace("[u]", "<u>", ignoreCase = true)
                .replace("[/u]", "</u>", ignoreCase = true)
                .replace("[del]", "<del>", ignoreCase = true)
                .replace("[/del]", "</del>", ignoreCase = true)
            content = SMILEY_TAG_REGEX.replace(content) { match -> "[${match.groupValues[1]}]" }
            content = SIMPLE_BBCODE_STRIP_REGEX.replace(content, "")
        }

        if (attaches != null && attaches.size() > 0) {
            val images = StringBuilder()
            for (el in attaches) {
                val attach = el.asObj() ?: continue
                if (attach.getText("type") != "img") continue
                val src = attach.getText("attachurl").trim()
                if (src.isEmpty()) continue
                val fullSrc = resolveAttachUrl(src, attachPrefix)
                // Skip attachments already shown inline in the content.
                if (fullSrc.isNotEmpty() && isLinkUrl(fullSrc) && !content.contains(src)) {
                    images.append("<p><img src=\"${escapeAttr(fullSrc)}\"/></p>")
                }
            }
            if (images.isNotEmpty()) {
                content = if (content.isBlank()) images.toString() else "$content<br/>$images"
            }
        }

        return content.trim()
    }

    private fun isLinkUrl(url: String): Boolean {
        val probe = url.filterNot { it.isWhitespace() || it.isISOControl() }.lowercase()
        if (probe.startsWith("http://") || probe.startsWith("https://") || probe.startsWith("//")) return true
        val head = probe.substringBefore('/').substringBefore('?').substringBefore('#')
        return ':' !in head && '&' !in head
    }

    private fun escapeAttr(value: String): String =
        value.replace("\"", "&quot;")
            .replace("'", "&#39;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")

    private fun resolveAttachUrl(rawUrl: String, attachPrefix: String): String {
        if (rawUrl.isEmpty()) return ""
        if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) return rawUrl
        if (rawUrl.startsWith("//")) return "https:$rawUrl"
        val prefix = if (attachPrefix.endsWith("/")) attachPrefix else "$attachPrefix/"
        return prefix + rawUrl.removePrefix("./").removePrefix("/")
    }

    internal fun parseAvatar(rawAvatar: String): String {
        if (rawAvatar.isBlank()) return ""
        val first = rawAvatar.substringBefore('|')
        val cleaned = first.substringBefore("%7c").substringBefore("%7C").trim()
        return when {
            cleaned.startsWith("https://") -> cleaned
            cleaned.startsWith("http://") -> "https://${cleaned.removePrefix("http://")}"
            cleaned.startsWith("//") -> "https:$cleaned"
            else -> cleaned
        }
    }

    private fun JsonElement.asObj(): JsonObject? =
        if (isJsonObject) asJsonObject else null

    private fun JsonObject.getArray(key: String): JsonArray? {
        val element = get(key) ?: return null
        return if (element.isJsonArray) element.asJsonArray else null
    }

    private fun JsonObject.getObject(key: String): JsonObject? {
        val element = get(key) ?: return null
        return if (element.isJsonObject) element.asJsonObject else null
    }

    private fun JsonObject.getLong(key: String): Long? {
        val element = get(key) ?: return null
        if (!element.isJsonPrimitive) return null
        return runCatching { element.asString.toLongOrNull() ?: element.asLong }.getOrNull()
    }

    private fun JsonObject.getText(key: String): String {
        val element = get(key) ?: return ""
        return if (element.isJsonPrimitive) element.asString ?: "" else ""
    }
}
