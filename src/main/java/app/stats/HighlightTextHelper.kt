/*
 * Builds display text for stored records and their per-platform metadata: a snippet centred on a
 * keyword, a duration string, a subtitle, a title and a plain-text body. The title, subtitle and
 * body methods switch on the record's platform or record type string. When the record's own fields
 * are blank, they fall back to metadata fields or fixed labels. extractBody builds the metadata
 * from the record itself and passes both to resolveBody.
 */
package app.stats

import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.bodyPlainText
import app.metadata.PlatformMetadata
import java.util.Locale

object HighlightTextHelper {

    fun makeSnippet(content: String, keyword: String): String {
        // The search ignores case; on a miss the snippet is the first 100 characters, or the whole
        // text if it is shorter.
        val index = content.indexOf(keyword, ignoreCase = true)
        if (index == -1) {
            return content.take(100)
        }
        // The window runs from 40 characters before the match start to 80 after it, clamped to the
        // text. For example, a match at 100 in a 150-character text gives the slice 60..150, with
        // a leading "..." and no trailing one.
        val start = (index - 40).coerceAtLeast(0)
        val end = (index + 80).coerceAtMost(content.length)
        return (if (start > 0) "..." else "") +
            content.substring(start, end) +
            (if (end < content.length) "..." else "")
    }

    fun formatDuration(seconds: Long?): String {
        if (seconds == null) return ""
        // For example, 3725 seconds gives h=1, m=2 and s="05", formatted as 1:02:05. 125 seconds
        // gives 2:05, with the minutes unpadded when there are no hours.
        val h = seconds / 3600
        val m = (seconds / 60) % 60
        val s = (seconds % 60).toString().padStart(2, '0')
        return if (h == 0L) "$m:$s" else "$h:${m.toString().padStart(2, '0')}:$s"
    }

    fun toLowerOrEmpty(text: String?): String {
        // The English locale keeps lowercasing independent of the device locale.
        return text?.lowercase(Locale.ENGLISH) ?: ""
    }

    fun normalizeText(text: String?): String {
        // After lowercasing, this trims every character at or below the space code point, so
        // control characters go as well as spaces.
        return toLowerOrEmpty(text).trim { it <= ' ' }
    }

    fun buildSubtitle(record: RecordContent, metadata: PlatformMetadata): String {
        return when (record.platform) {
            "bilibili" -> formatDuration(metadata.bilibiliMetadata?.duration)
            "reddit" -> {
                // Blank or absent parts are dropped before joining, so missing metadata or
                // all-blank fields give an empty subtitle with no stray separator.
                val parts = metadata.redditMetadata?.let {
                    listOfNotNull(
                        it.subreddit
                            ?.takeIf { value -> !value.isBlank() }
                            ?.let { value -> "r/$value" },
                        it.flair?.takeUnless { value -> value.isBlank() },
                    )
                } ?: emptyList()
                parts.joinToString(" · ")
            }
            "coolapk" -> metadata.coolapkMetadata?.let {
                listOfNotNull(
                    it.topic?.takeIf { value -> !value.isBlank() }?.let { value -> "#$value#" },
                    it.subtitle?.takeUnless { value -> value.isBlank() },
                )
            }?.joinToString(" · ") ?: ""
            "netease" -> metadata.neteaseMetadata?.let {
                listOfNotNull(
                    it.songName?.takeUnless { value -> value.isBlank() },
                    it.artistName?.takeUnless { value -> value.isBlank() },
                    formatDuration(it.duration).takeUnless { text -> text.isBlank() },
                )
            }?.joinToString(" · ") ?: ""
            "tieba" -> metadata.tiebaMetadata?.let {
                listOfNotNull(
                    it.forumName?.takeUnless { value -> value.isBlank() }?.let { value -> "${value}吧" },
                    it.floorNumber?.takeIf { value -> value > 0 }?.let { value -> "$value 楼" },
                )
            }?.joinToString(" · ") ?: ""
            else -> ""
        }
    }

    fun resolveTitle(record: RecordContent, metadata: PlatformMetadata): String {
        // A non-blank stored title always wins, and only blank titles reach the fallbacks below.
        if (!record.title.isBlank()) return record.title

        if (record.platform == "tieba") {
            metadata.tiebaMetadata?.threadTitle?.takeUnless { it.isBlank() }?.let { return it }
        }

        // These fallbacks combine the author name, or a fixed placeholder when it is blank, with
        // the record type. Unknown platforms and types get a fixed untitled label.
        return when (record.platform) {
            "weibo" -> if (record.recordType == "comment") "微博评论" else "${record.authorName.ifBlank { "微博用户" }}的微博"
            "bluesky" -> if (record.recordType == "comment") "Bluesky 回复" else "${record.authorName.ifBlank { "Bluesky 用户" }}的帖子"
            "threads" -> if (record.recordType == "comment") "Threads 回复" else "${record.authorName.ifBlank { "Threads 用户" }}的帖子"
            "reddit" -> if (record.recordType == "comment") "Reddit 回复" else "${record.authorName.ifBlank { "Reddit 用户" }}的帖子"
            "douban" -> {
                val authorText = record.authorName.ifBlank { "豆瓣用户" }
                when {
                    record.recordType == "feed" -> "${authorText}的动态"
                    // Group topics without a group name fall back to the author's feed title
                    record.recordType == "topic" && record.platformId.startsWith("douban_group_topic_") &&
                        metadata.doubanMetadata?.groupName.isNullOrBlank() -> "${authorText}的动态"
                    record.recordType == "note" -> "${authorText}的日记"
                    else -> "无标题"
                }
            }
            "coolapk" -> "${record.authorName.ifBlank { "酷安用户" }}的动态"
            "netease" -> if (record.recordType == "comment") "网易云音乐评论" else "无标题"
            "bilibili" -> when (record.recordType) {
                "opus" -> "${record.authorName.ifBlank { "Bilibili 用户" }}的动态"
                "comment" -> "Bilibili 评论"
                else -> "无标题"
            }
            else -> "无标题"
        }
    }

    fun resolveBody(record: RecordContent, metadata: PlatformMetadata): String {
        val body = when (record.recordType) {
            "subject" -> if (!record.content.isBlank() && record.content != record.title) {
                record.content
            } else {
                metadata.doubanMetadata?.intro.orEmpty()
                    .ifBlank { metadata.doubanMetadata?.cardSubtitle.orEmpty() }
            }
            "question" -> record.content.ifBlank { metadata.zhihuMetadata?.excerpt.orEmpty() }
            else -> record.content
        }
        // The record's own content goes through the record's own conversion. Substituted metadata
        // text is converted here, as HTML for questions and as plain text otherwise.
        return if (body == record.content) {
            record.bodyPlainText()
        } else {
            bodyPlainText(
                body,
                if (record.recordType == "question") RecordBodyFormat.HTML else RecordBodyFormat.PLAIN_TEXT,
            )
        }
    }

    fun extractBody(content: RecordContent): String {
        // The metadata is rebuilt from the record's extra metadata and platform on every call.
        return resolveBody(content, PlatformMetadata(content.extraMetadata, content.platform))
    }

}
