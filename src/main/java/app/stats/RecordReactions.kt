/*
 * Builds the ordered list of display statistics for a record from its PlatformMetadata, and the
 * list order is the order of the add calls. Reddit metadata takes a separate short path. Otherwise
 * the platform and record type pick the labels, and engagement counts are added through addCount,
 * which drops null values. Detail views also get extra counts and a location. buildReactionsFor
 * builds the PlatformMetadata from the record itself.
 */
package app.stats

import app.metadata.PlatformMetadata
import app.metadata.RecordContentType
import app.metadata.RecordStatistic
import app.metadata.StatKind
import com.dalvalor.indexrecord.data.model.RecordContent

object RecordReactions {
    @JvmStatic
    fun buildReactions(
        record: RecordContent,
        type: RecordContentType,
        meta: PlatformMetadata
    ): List<RecordStatistic> {
        // When Reddit metadata exists, only score, comment and share counts are returned, each
        // converted to Long. Engagement and location are skipped.
        val summary = meta.redditMetadata
        if (summary != null) {
            return buildList<RecordStatistic> {
                summary.score?.toLong()?.let { add(RecordStatistic(StatKind.LIKE, formatCount(it), "得分", it)) }
                summary.commentCount?.toLong()?.let { add(RecordStatistic(StatKind.REPLY, formatCount(it), value = it)) }
                summary.shareCount?.toLong()?.let { add(RecordStatistic(StatKind.SHARE, formatCount(it), value = it)) }
            }
        }

        val isComment = record.recordType == "comment"
        // For example, a zhihu comment fails the second branch and gets the default label, while a
        // douban review gets its own label.
        val likeLabel = when {
            record.platform == "tieba" -> "赞同"
            record.platform == "zhihu" && !isComment -> "赞同"
            record.platform == "douban" && record.recordType == "review" -> "有用"
            else -> "点赞"
        }
        val hasNamedBody = record.platform in setOf("zhihu", "douban", "weibo", "bilibili", "netease")
        // For example, a weibo post gets the first label, a weibo comment gets the second, and any
        // tieba record gets the second.
        val commentLabel = if (hasNamedBody && !isComment) "评论" else "回复"

        return buildList<RecordStatistic> {
            val eng = meta.engagement
            // Comments use their own like and reply counts in place of the post-level ones.
            addCount(StatKind.LIKE, if (isComment) eng.commentLikeCount else eng.likeCount, likeLabel)
            addCount(StatKind.DISLIKE, eng.dislikeCount)
            addCount(StatKind.REPLY, if (isComment) eng.commentReplyCount else eng.replyCount, commentLabel)
            addCount(StatKind.REPOST, eng.repostCount)

            // Only detail views get these six counts, placed between repost and view.
            if (type == RecordContentType.DETAIL) {
                val xhh = meta.xiaoheiheMetadata
                val bilibili = meta.bilibiliMetadata
                addCount(StatKind.QUOTE, eng.quoteCount)
                addCount(StatKind.SHARE, eng.shareCount)
                addCount(StatKind.BOOKMARK, eng.bookmarkCount)
                addCount(StatKind.FAVORITE, eng.favoriteCount)
                addCount(StatKind.COIN, bilibili?.coinCount)
                addCount(StatKind.BATTERY, xhh?.batteryCount)
            }

            addCount(StatKind.VIEW, eng.viewCount)

            // Danmaku is added for every content type whenever bilibili metadata carries it.
            val danmaku = meta.bilibiliMetadata?.danmakuCount
            addCount(StatKind.DANMAKU, danmaku)

            if (type == RecordContentType.DETAIL) {
                // First available location, in platform priority order
                val meta = listOf(
                    meta.zhihuMetadata?.ipInfo,
                    meta.doubanMetadata?.ipInfo,
                    meta.tiebaMetadata?.ipAddress?.takeIf { it.isNotBlank() },
                    meta.hupuMetadata?.ipLocation?.takeIf { it.isNotBlank() },
                    meta.xiaoheiheMetadata?.ipLocation?.takeIf { it.isNotBlank() },
                    meta.neteaseMetadata?.ipLocation?.takeIf { it.isNotBlank() },
                ).firstNotNullOfOrNull { it }
                // A location has a text value only, with no numeric count.
                if (meta != null) add(RecordStatistic(StatKind.LOCATION, meta))
            }
        }
    }

    @JvmStatic
    fun buildReactionsFor(
        record: RecordContent,
        type: RecordContentType
    ): List<RecordStatistic> = buildReactions(
        record, type,
        PlatformMetadata(record.extraMetadata, record.platform)
    )

    @JvmStatic
    @JvmOverloads
    fun MutableList<RecordStatistic>.addCount(
        kind: StatKind,
        value: Long?,
        label: String = kind.label
    ) {
        // A null value adds nothing. @JvmOverloads gives Java callers a two-argument form that
        // uses kind.label.
        value?.let { add(RecordStatistic(kind, formatCount(it), label, it)) }
    }

}
