/*
 * Holds nullable engagement counters; commentLikeCount and commentReplyCount default to likeCount
 * and replyCount unless passed explicitly.
 */
package app.metadata

data class EngagementMetadata(
    val likeCount: Long? = null,
    val commentLikeCount: Long? = likeCount,
    val replyCount: Long? = null,
    val commentReplyCount: Long? = replyCount,
    val repostCount: Long? = null,
    val bookmarkCount: Long? = null,
    val viewCount: Long? = null,
    val quoteCount: Long? = null,
    val shareCount: Long? = null,
    val dislikeCount: Long? = null,
    val favoriteCount: Long? = null
)
