package app.stats

import app.metadata.RecordBodyPresentation
import app.metadata.RedditPostSummary
import app.netease.NeteaseMetadata
import app.platform.BilibiliMetadata
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.bodyFormat

fun buildBodyPresentation(record: RecordContent): RecordBodyPresentation {
    val format = record.bodyFormat()
    val extraMetadata = record.extraMetadata
    val platform = record.platform
    val values = parseMetadataJson(extraMetadata)
    values.size()

    // Platform counters are read but not kept for the body presentation.
    when (platform) {
        "threads" -> {
            getLong(values, "like_count", "likeCount")
            getLong(values, "reply_count", "comment_count", "commentCount")
            getLong(values, "repost_count", "repostCount")
            getLong(values, "quote_count")
            getLong(values, "reshare_count")
            getLong(values, "view_count", "views_count", "viewCount")
        }

        "douban" -> {
            getLong(values, "like_count", "voteup_count", "vote_count", "useful_count")
            getLong(values, "comment_count")
            getLong(values, "reshares_count", "retweet_count")
            getLong(values, "favlists_count")
        }

        "twitter" -> {
            getLong(values, "like_count", "likeCount")
            getLong(values, "reply_count", "comment_count", "commentCount")
            getLong(values, "retweet_count", "repost_count", "repostCount")
            getLong(values, "bookmark_count", "bookmarkCount")
            getLong(values, "views_count", "viewCount")
        }

        "xiaoheihe" -> {
            getLong(values, "link_award_num", "like_count", "up")
            getLong(values, "comment_num", "reply_count", "child_num")
            getLong(values, "favour_count", "favlists_count")
        }

        "bluesky" -> {
            getLong(values, "like_count", "likeCount")
            getLong(values, "reply_count", "replyCount")
            getLong(values, "repost_count", "repostCount")
            getLong(values, "quote_count", "quoteCount")
            getLong(values, "bookmark_count", "bookmarkCount")
        }

        "nga" -> {
            getLong(values, "vote_good")
            getLong(values, "replies")
        }

        "hupu" -> {
            getLong(values, "lights", "light_count")
            getLong(values, "replies", "reply_count")
        }

        "tieba" -> {
            getLong(values, "agree_count")
            getLong(values, "reply_count")
            getLong(values, "favlists_count")
        }

        "weibo" -> {
            getLong(values, "like_count", "likeCount")
            getLong(values, "comment_count", "commentCount")
            getLong(values, "retweet_count", "repost_count", "repostCount")
            getLong(values, "views_count", "viewCount")
        }

        "zhihu" -> {
            getLong(values, "voteup_count")
            getLong(values, "like_count")
            getLong(values, "comment_count")
            getLong(values, "child_comment_count")
            getLong(values, "dislike_count")
            getLong(values, "favlists_count")
        }

        "bilibili" -> {
            getLong(values, "like")
            getLong(values, "reply")
            getLong(values, "view")
            getLong(values, "favorite")
            getLong(values, "share")
        }

        "coolapk" -> {
            getLong(values, "likenum", "like_count")
            getLong(values, "replynum", "comment_count")
            getLong(values, "favnum", "favlists_count")
            getLong(values, "share_num", "share_count")
        }

        "netease" -> {
            getLong(values, "like")
            getLong(values, "reply")
            getLong(values, "view")
            getLong(values, "favorite")
            getLong(values, "share")
        }
    }

    if (platform == "zhihu") {
        // A blank or whitespace-only id yields no identity; " 123 " becomes key
        // "zhihu_question_123".
        val questionId = readString(values, "question_id").trim().ifBlank { null }
        if (questionId != null) {
            RecordIdentity.of("zhihu", "zhihu_question_$questionId")
        }
        readString(values, "excerpt")
        readString(values, "title_image")
        readString(values, "author_headline")
        readString(values, "ip_info").isBlank()
    }

    if (platform == "douban") {
        readString(values, "intro")
        readString(values, "card_subtitle")
        readString(values, "title_image")
        readString(values, "group_name")
        val subjectId = readString(values, "subject_id")
        val subjectType = readString(values, "subject_type").trim()
        // The subject type goes into the key only when non-blank: id "42" gives "douban_42", or
        // "douban_t_42" with type "t".
        val trimmedSubjectId = subjectId.trim().ifBlank { null }
        if (trimmedSubjectId != null) {
            RecordIdentity.of(
                "douban",
                if (subjectType.isBlank()) "douban_$trimmedSubjectId" else "douban_${subjectType}_$trimmedSubjectId",
            )
        }
        readString(values, "subject_title")
        readString(values, "ip_info").isBlank()
        // star_count must lie in (0, 5]; a zero counts as absent, so rating_value is tried next.
        val starCount = readNumber(values, "star_count")?.takeIf {
            val value = it.toDouble()
            value > 0.0 && value <= 5.0
        }
        if (starCount == null) {
            // Unlike star_count, rating_value also accepts exactly 0.
            readNumber(values, "rating_value")?.takeIf { it.toDouble() in 0.0..5.0 }
        }
    }

    if (platform == "tieba") {
        TiebaMetadata(values)
    }
    if (platform == "reddit") {
        RedditPostSummary(values)
    }
    if (platform == "coolapk") {
        readString(values, "device_title")
        readString(values, "ttitle")
        readString(values, "feed_type")
        readString(values, "message_cover")
        readNumber(values, "rating_score")
    }
    if (platform == "hupu") {
        readString(values, "forum_name")
        readString(values, "fid")
        readString(values, "floor")
        readString(values, "location")
    }
    if (platform == "xiaoheihe") {
        readString(values, "ip_location")
        readString(values, "floor")
        readString(values, "link_id")
        getCount(values, "battery_count")
    }

    // Only these two platforms build metadata objects, and each is null on every other platform.
    val bilibiliMetadata = if (platform == "bilibili") BilibiliMetadata(values) else null
    val neteaseMetadata = if (platform == "netease") NeteaseMetadata(values) else null

    // Inline media comes only from bilibili or netease metadata; every other platform gets an
    // empty list, never null.
    val inlineMedia = when (record.platform) {
        "bilibili" -> bilibiliMetadata?.inlineMedia ?: emptyList()
        "netease" -> neteaseMetadata?.inlineMedia ?: emptyList()
        else -> emptyList()
    }

    // The body text is passed through as stored; only the format's rendering mode and math flag
    // come from bodyFormat.
    return RecordBodyPresentation(record.content, format.renderingFormat, format.enableMath, inlineMedia)
}
