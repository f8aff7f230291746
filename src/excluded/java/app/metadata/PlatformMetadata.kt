package app.metadata

import app.stats.StatsCharts
import app.stats.StatsComposables
import bilibili.BilibiliMetadata
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import coolapk.CoolapkMetadata
import hupu.HupuMetadata
import netease.NeteaseMetadata
import xiaoheihe.QueryClause

/**
 * Parses extraMetadata once. platform must match exactly in lowercase. An unknown platform gets
 * all-null counters and no platform-specific object.
 */
class PlatformMetadata(
    extraMetadata: String,
    platform: String
) {
    val hasValues: Boolean

    val engagement: EngagementMetadata
    val zhihuMetadata: ZhihuQuestion?
    val doubanMetadata: DoubanSubject?
    val tiebaMetadata: TiebaMetadata?
    val redditMetadata: PostSummary?
    val coolapkMetadata: CoolapkMetadata?
    val hupuMetadata: HupuMetadata?
    val xiaoheiheMetadata: QueryClause?
    val bilibiliMetadata: BilibiliMetadata?
    val neteaseMetadata: NeteaseMetadata?

    init {
        val json = StatsComposables.parseJsonObject(extraMetadata)
        // True whenever the JSON has any key, even if none of the keys read below are present.
        hasValues = json.size() > 0

        // Each counter can appear under several key names, passed to getFirstLong in the order
        // listed. Sources differ per platform: douban takes likes from "like_count" through
        // "useful_count", while bilibili and netease use short keys like "like" and "view". Only
        // zhihu separates comment likes and replies ("like_count", "child_comment_count") from
        // post votes and comments. reddit has no case here, so its counters stay null even though
        // it gets its own object below.
        engagement = when (platform) {
            "threads" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like_count", "likeCount"),
                replyCount = StatsCharts.getFirstLong(json, "reply_count", "comment_count", "commentCount"),
                repostCount = StatsCharts.getFirstLong(json, "repost_count", "repostCount"),
                viewCount = StatsCharts.getFirstLong(json, "view_count", "views_count", "viewCount"),
                quoteCount = StatsCharts.getFirstLong(json, "quote_count"),
                shareCount = StatsCharts.getFirstLong(json, "reshare_count")
            )

            "douban" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like_count", "voteup_count", "vote_count", "useful_count"),
                replyCount = StatsCharts.getFirstLong(json, "comment_count"),
                repostCount = StatsCharts.getFirstLong(json, "reshares_count", "retweet_count"),
                favoriteCount = StatsCharts.getFirstLong(json, "favlists_count")
            )

            "twitter" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like_count", "likeCount"),
                replyCount = StatsCharts.getFirstLong(json, "reply_count", "comment_count", "commentCount"),
                repostCount = StatsCharts.getFirstLong(json, "retweet_count", "repost_count", "repostCount"),
                bookmarkCount = StatsCharts.getFirstLong(json, "bookmark_count", "bookmarkCount"),
                viewCount = StatsCharts.getFirstLong(json, "views_count", "viewCount")
            )

            "xiaoheihe" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "link_award_num", "like_count", "up"),
                replyCount = StatsCharts.getFirstLong(json, "comment_num", "reply_count", "child_num"),
                favoriteCount = StatsCharts.getFirstLong(json, "favour_count", "favlists_count")
            )

            "bluesky" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like_count", "likeCount"),
                replyCount = StatsCharts.getFirstLong(json, "reply_count", "replyCount"),
                repostCount = StatsCharts.getFirstLong(json, "repost_count", "repostCount"),
                bookmarkCount = StatsCharts.getFirstLong(json, "bookmark_count", "bookmarkCount"),
                quoteCount = StatsCharts.getFirstLong(json, "quote_count", "quoteCount")
            )

            "nga" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "vote_good"),
                replyCount = StatsCharts.getFirstLong(json, "replies")
            )

            "hupu" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "lights", "light_count"),
                replyCount = StatsCharts.getFirstLong(json, "replies", "reply_count")
            )

            "tieba" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "agree_count"),
                replyCount = StatsCharts.getFirstLong(json, "reply_count"),
                favoriteCount = StatsCharts.getFirstLong(json, "favlists_count")
            )

            "weibo" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like_count", "likeCount"),
                replyCount = StatsCharts.getFirstLong(json, "comment_count", "commentCount"),
                repostCount = StatsCharts.getFirstLong(json, "retweet_count", "repost_count", "repostCount"),
                viewCount = StatsCharts.getFirstLong(json, "views_count", "viewCount")
            )

            "zhihu" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "voteup_count"),
                commentLikeCount = StatsCharts.getFirstLong(json, "like_count"),
                replyCount = StatsCharts.getFirstLong(json, "comment_count"),
                commentReplyCount = StatsCharts.getFirstLong(json, "child_comment_count"),
                dislikeCount = StatsCharts.getFirstLong(json, "dislike_count"),
                favoriteCount = StatsCharts.getFirstLong(json, "favlists_count")
            )

            "bilibili" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like"),
                replyCount = StatsCharts.getFirstLong(json, "reply"),
                viewCount = StatsCharts.getFirstLong(json, "view"),
                shareCount = StatsCharts.getFirstLong(json, "share"),
                favoriteCount = StatsCharts.getFirstLong(json, "favorite")
            )

            "coolapk" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "likenum", "like_count"),
                replyCount = StatsCharts.getFirstLong(json, "replynum", "comment_count"),
                shareCount = StatsCharts.getFirstLong(json, "share_num", "share_count"),
                favoriteCount = StatsCharts.getFirstLong(json, "favnum", "favlists_count")
            )

            "netease" -> EngagementMetadata(
                likeCount = StatsCharts.getFirstLong(json, "like"),
                replyCount = StatsCharts.getFirstLong(json, "reply"),
                viewCount = StatsCharts.getFirstLong(json, "view"),
                shareCount = StatsCharts.getFirstLong(json, "share"),
                favoriteCount = StatsCharts.getFirstLong(json, "favorite")
            )

            else -> EngagementMetadata()
        }

        // At most one of these fields is non-null, the one matching platform. Each constructor
        // receives the same parsed JSON used for the counters.
        zhihuMetadata = if (platform == "zhihu") ZhihuQuestion(json) else null
        doubanMetadata = if (platform == "douban") DoubanSubject(json) else null
        tiebaMetadata = if (platform == "tieba") TiebaMetadata(json) else null
        redditMetadata = if (platform == "reddit") PostSummary(json) else null
        coolapkMetadata = if (platform == "coolapk") CoolapkMetadata(json) else null
        hupuMetadata = if (platform == "hupu") HupuMetadata(json) else null
        xiaoheiheMetadata = if (platform == "xiaoheihe") QueryClause(json) else null
        bilibiliMetadata = if (platform == "bilibili") BilibiliMetadata(json) else null
        neteaseMetadata = if (platform == "netease") NeteaseMetadata(json) else null
    }
}
