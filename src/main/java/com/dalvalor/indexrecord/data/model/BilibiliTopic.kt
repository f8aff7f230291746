/*
 * Models a Bilibili topic by its type and oid and derives the ids that records store from it: the
 * parent id of a video or opus, and the prefix of its comment ids. A topic is read back either
 * from a comment id or from JSON metadata that writeTo fills. Both paths accept only positive
 * values that rebuild exactly the same text.
 */
package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonObject

/**
 * Bilibili 话题标识。`type == 1` 表示视频，其它为动态类型。
 */
internal data class BilibiliTopic(
    val type: Long,
    val oid: Long,
) {
    /** 仅当评论 id 以本话题前缀开头、后段为正整数且能原样重建时返回 true。 */
    fun ownsCommentId(id: String): Boolean {
        // Example: topic (1, 42) gives prefix bilibili_comment_1_42_; id bilibili_comment_1_42_007
        // parses to 7 but rebuilds as bilibili_comment_1_42_7, so it is refused and leading zeros
        // or signs never match.
        val prefix = commentPrefix
        return id.startsWith(prefix) && id.substringAfter(prefix).toLongOrNull()
            ?.takeIf { it > 0L }
            ?.let(::commentId).let { it != null && id == it }
    }

    /**
     * Type 1 yields bilibili_video_{oid}; any other type keeps the type in the id, so (17, 5)
     * gives bilibili_opus_17_5.
     */
    val parentId: String get() =
        if (type == VIDEO) "$VIDEO_PREFIX$oid" else "$OPUS_PREFIX$type$RESOURCE_ID_SEPARATOR$oid"

    val commentPrefix: String get() = "$COMMENT_PREFIX$type$RESOURCE_ID_SEPARATOR$oid$RESOURCE_ID_SEPARATOR"

    fun commentId(id: Long): String = "$commentPrefix$id"

    /**
     * type is written as a number and oid as a string; fromMetadata reads both back through
     * bilibiliInteger, which accepts either form.
     */
    fun writeTo(values: JsonObject) {
        values.addProperty(META_TYPE, type)
        values.addProperty(META_ID, oid.toString())
    }

    companion object {
        const val VIDEO = 1L
        private const val RESOURCE_ID_SEPARATOR = '_'
        private const val COMMENT_PREFIX = "bilibili_comment_"
        private const val VIDEO_PREFIX = "bilibili_video_"
        private const val OPUS_PREFIX = "bilibili_opus_"
        private const val META_TYPE = "topic_type"
        private const val META_ID = "topic_id"

        /** 只接受可由仅含整数的评论 id 无损重建的三段评论组件。 */
        fun fromCommentId(id: String): BilibiliTopic? {
            // With limit 3, any further separators stay in the last part; an id without the prefix
            // is split whole and then fails the ownsCommentId check.
            val parts = id.substringAfter(COMMENT_PREFIX).split(RESOURCE_ID_SEPARATOR, limit = 3)
            val type = parts.getOrNull(0)?.toLongOrNull()?.takeIf { it > 0L } ?: return null
            val oid = parts.getOrNull(1)?.toLongOrNull()?.takeIf { it > 0L } ?: return null
            val topic = BilibiliTopic(type, oid)
            return topic.takeIf { parts.size == 3 && it.ownsCommentId(id) }
        }

        fun fromMetadata(values: JsonObject): BilibiliTopic? = values
            .bilibiliInteger(META_TYPE)
            ?.takeIf { it > 0L }
            ?.let { type -> values.bilibiliInteger(META_ID)?.takeIf { it > 0L }?.let { BilibiliTopic(type, it) } }
    }
}
