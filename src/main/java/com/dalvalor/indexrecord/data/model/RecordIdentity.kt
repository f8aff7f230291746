/*
 * Normalises a platform plus raw ID into a canonical content ID and expands it back. contentIdOf
 * folds twitter tweet and comment IDs into one twitter_status ID and coolapk feed, rating and
 * article IDs into one coolapk_feed ID. storageIds reverses this to every raw ID that may be
 * stored for the item, and kind classifies the canonical ID by platform and prefix.
 */
package com.dalvalor.indexrecord.data.model

/** Canonical identity of the source item represented by a record. */
data class RecordIdentity(
    val platform: String,
    val contentId: String
) {
    /**
     * Branches are tried in order; an unknown platform or prefix, including coolapk_feed_ and
     * twitter_status_, falls through to CONTENT. Bilibili and netease comments are recognised by
     * their topic and thread parsers returning non-null, not by a prefix.
     */
    val kind: RecordIdentityKind
        get() {
            val id = contentId
            return when {
                platform == "reddit" &&
                    id.startsWith("reddit_comment_") -> RecordIdentityKind.COMMENT

                platform == "reddit" &&
                    id.startsWith("reddit_post_") -> RecordIdentityKind.POST
                platform == "coolapk" &&
                    id.startsWith("coolapk_comment_") -> {
                    RecordIdentityKind.COMMENT
                }

                platform == "hupu" &&
                    id.startsWith("hupu_comment_") -> RecordIdentityKind.COMMENT

                platform == "hupu" &&
                    id.startsWith("hupu_post_") -> RecordIdentityKind.POST
                platform == "xiaoheihe" &&
                    id.startsWith("xiaoheihe_comment_") -> RecordIdentityKind.COMMENT

                platform == "xiaoheihe" &&
                    id.startsWith("xiaoheihe_post_") -> RecordIdentityKind.POST
                platform == "nga" &&
                    id.startsWith("nga_comment_") -> RecordIdentityKind.COMMENT

                platform == "nga" &&
                    id.startsWith("nga_post_") -> RecordIdentityKind.POST
                platform == "bilibili" &&
                    BilibiliTopic.fromCommentId(id) != null -> RecordIdentityKind.COMMENT

                platform == "bilibili" &&
                    (id.startsWith("bilibili_video_") || id.startsWith("bilibili_opus_")) -> {
                    RecordIdentityKind.POST
                }

                platform == "netease" &&
                    NeteaseThread.fromCommentId(id) != null -> RecordIdentityKind.COMMENT

                platform == "netease" &&
                    (
                        id.startsWith("netease_song_") ||
                            id.startsWith("netease_playlist_") ||
                            id.startsWith("netease_album_") ||
                            id.startsWith("netease_program_")
                        ) -> RecordIdentityKind.POST

                else -> RecordIdentityKind.CONTENT
            }
        }

    /**
     * Inverse of contentIdOf: twitter_status_42 yields twitter_tweet_42 and twitter_comment_42, so
     * lookups match either stored form; other IDs map only to themselves.
     */
    fun storageIds(): Set<String> =
        if (platform == "twitter" && contentId.startsWith("twitter_status_")) {
            val statusId = contentId.removePrefix("twitter_status_")
            setOf("twitter_tweet_$statusId", "twitter_comment_$statusId")
        } else if (platform == "coolapk" && contentId.startsWith("coolapk_feed_")) {
            val feedId = contentId.removePrefix("coolapk_feed_")
            // For coolapk_feed_7 the set includes the canonical ID itself plus the rating and
            // article forms.
            setOf(
                "coolapk_feed_$feedId",
                "coolapk_rating_$feedId",
                "coolapk_article_$feedId"
            )
        } else {
            setOf(contentId)
        }

    /**
     * contentIdOf strips the known prefix for twitter, but for coolapk keeps the text after the
     * last underscore, so coolapk_rating_7 becomes coolapk_feed_7.
     */
    companion object {
        /** Merges related source IDs into one stable content ID. */
        fun contentIdOf(
            platform: String,
            platformId: String
        ): String =
            if (platform == "twitter" &&
                platformId.startsWith("twitter_tweet_")
            ) {
                "twitter_status_${platformId.removePrefix("twitter_tweet_")}"
            } else if (platform == "twitter" &&
                platformId.startsWith("twitter_comment_")
            ) {
                "twitter_status_${platformId.removePrefix("twitter_comment_")}"
            } else if (platform == "coolapk" &&
                (
                    platformId.startsWith("coolapk_feed_") ||
                        platformId.startsWith("coolapk_rating_") ||
                        platformId.startsWith("coolapk_article_")
                    )
            ) {
                "coolapk_feed_${platformId.substringAfterLast('_', platformId)}"
            } else {
                // Every other platform or prefix passes through unchanged.
                platformId
            }

        /**
         * Unlike the constructor, which keeps contentId as given, this factory normalises it
         * first.
         */
        fun of(
            platform: String,
            platformId: String
        ): RecordIdentity = RecordIdentity(platform, contentIdOf(platform, platformId))
    }
}
