/*
 * Parses a post's extra metadata JSON once and exposes it in two forms: shared engagement counters
 * and at most one object specific to the platform. The branch is chosen by an exact match on the
 * platform string. Each counter is read with getFirstLong from a list of alternative key names,
 * which covers different spellings of the same count. Unknown platforms get an EngagementMetadata
 * whose counters are all null, and every platform-specific object is null for them too.
 */
package app.metadata

import app.stats.JsonFieldReader
import app.stats.getFirstLong
import bilibili.BilibiliMetadata
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import coolapk.CoolapkMetadata
import hupu.HupuMetadata
import netease.NeteaseMetadata
import xiaoheihe.QueryClause

/**
 * All parsing happens in the constructor, and every property is fixed once it returns.
 */
class PlatformMetadata(
    extraMetadata: String,
    platform: String
) {
    /**
     * True when the parsed object has at least one field, whether or not any counter below was
     * found.
     */
    val hasValues: Boolean

    /**
     * Only the zhihu branch sets commentLikeCount and commentReplyCount itself, from like_count
     * and child_comment_count; the other branches inherit likeCount and replyCount through the
     * EngagementMetadata defaults. Because zhihu passes these values explicitly, a missing
     * like_count leaves commentLikeCount null instead of copying voteup_count.
     */
    val engagement: EngagementMetadata
    /**
     * At most one of these is non-null, namely the one whose platform string matches, and each is
     * built from the same parsed json.
     */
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
        val json = JsonFieldReader.parseObject(extraMetadata)
        hasValues = json.size() > 0

        // threads, twitter, bluesky, nga and weibo only fill counters, while reddit has no branch
        // here and keeps every counter null. bilibili and netease read the same bare keys: like,
        // reply, view, share and favorite. douban's likeCount comes from like_count, voteup_count,
        // vote_count or useful_count, whichever getFirstLong takes.
        engagement = when (platform) {
            "threads" -> EngagementMetadata(
                likeCount = json.getFirstLong("like_count", "likeCount"),
                replyCount = json.getFirstLong("reply_count", "comment_count", "commentCount"),
                repostCount = json.getFirstLong("repost_count", "repostCount"),
                viewCount = json.getFirstLong("view_count", "views_count", "viewCount"),
                quoteCount = json.getFirstLong("quote_count"),
                shareCount = json.getFirstLong("reshare_count")
            )

            "douban" -> EngagementMetadata(
                likeCount = json.getFirstLong("like_count", "voteup_count", "vote_count", "useful_count"),
                replyCount = json.getFirstLong("comment_count"),
                repostCount = json.getFirstLong("reshares_count", "retweet_count"),
                favoriteCount = json.getFirstLong("favlists_count")
            )

            "twitter" -> EngagementMetadata(
                likeCount = json.getFirstLong("like_count", "likeCount"),
                replyCount = json.getFirstLong("reply_count", "comment_count", "commentCount"),
                repostCount = json.getFirstLong("retweet_count", "repost_count", "repostCount"),
                bookmarkCount = json.getFirstLong("bookmark_count", "bookmarkCount"),
                viewCount = json.getFirstLong("views_count", "viewCount")
            )

            "xiaoheihe" -> EngagementMetadata(
                likeCount = json.getFirstLong("link_award_num", "like_count", "up"),
                replyCount = json.getFirstLong("comment_num", "reply_count", "child_num"),
                favoriteCount = json.getFirstLong("favour_count", "favlists_count")
            )

            "bluesky" -> EngagementMetadata(
                likeCount = json.getFirstLong("like_count", "likeCount"),
                replyCount = json.getFirstLong("reply_count", "replyCount"),
                repostCount = json.getFirstLong("repost_count", "repostCount"),
                bookmarkCount = json.getFirstLong("bookmark_count", "bookmarkCount"),
                quoteCount = json.getFirstLong("quote_count", "quoteCount")
            )

            "nga" -> EngagementMetadata(
                likeCount = json.getFirstLong("vote_good"),
                replyCount = json.getFirstLong("replies")
            )

            "hupu" -> EngagementMetadata(
                likeCount = json.getFirstLong("lights", "light_count"),
                replyCount = json.getFirstLong("replies", "reply_count")
            )

            "tieba" -> EngagementMetadata(
                likeCount = json.getFirstLong("agree_count"),
                replyCount = json.getFirstLong("reply_count"),
                favoriteCount = json.getFirstLong("favlists_count")
            )

            "weibo" -> EngagementMetadata(
                likeCount = json.getFirstLong("like_count", "likeCount"),
                replyCount = json.getFirstLong("comment_count", "commentCount"),
                repostCount = json.getFirstLong("retweet_count", "repost_count", "repostCount"),
                viewCount = json.getFirstLong("views_count", "viewCount")
            )

            "zhihu" -> EngagementMetadata(
                likeCount = json.getFirstLong("voteup_count"),
                commentLikeCount = json.getFirstLong("like_count"),
                replyCount = json.getFirstLong("comment_count"),
                commentReplyCount = json.getFirstLong("child_comment_count"),
                dislikeCount = json.getFirstLong("dislike_count"),
                favoriteCount = json.getFirstLong("favlists_count")
            )

            "bilibili" -> EngagementMetadata(
                likeCount = json.getFirstLong("like"),
                replyCount = json.getFirstLong("reply"),
                viewCount = json.getFirstLong("view"),
                shareCount = json.getFirstLong("share"),
                favoriteCount = json.getFirstLong("favorite")
            )

            "coolapk" -> EngagementMetadata(
                likeCount = json.getFirstLong("likenum", "like_count"),
                replyCount = json.getFirstLong("replynum", "comment_count"),
                shareCount = json.getFirstLong("share_num", "share_count"),
                favoriteCount = json.getFirstLong("favnum", "favlists_count")
            )

            "netease" -> EngagementMetadata(
                likeCount = json.getFirstLong("like"),
                replyCount = json.getFirstLong("reply"),
                viewCount = json.getFirstLong("view"),
                shareCount = json.getFirstLong("share"),
                favoriteCount = json.getFirstLong("favorite")
            )

            else -> EngagementMetadata()
        }

        // Every check compares the same platform value, so at most one of these assignments is
        // non-null; reddit gets its object here even though it has no counter branch above.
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
