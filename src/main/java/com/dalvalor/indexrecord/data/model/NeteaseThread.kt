/*
 * Identifies a comment thread by its thread id. From that id it derives a resource type and number
 * through a fixed prefix table with a generic fallback, along with the parent record id, a source
 * page address and the format of its comment ids. commentId builds comment ids, and ownsCommentId
 * and fromCommentId read them back. writeTo stores the id in metadata, and fromMetadata recovers
 * it through parse, which is the only path that trims the id and checks its characters.
 */
package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonObject

data class NeteaseThread(
    val threadId: String
) {
    private val resource = parseResource(threadId)
    val resourceType = resource.first
    val resourceId = resource.second

    /**
     * For example, R_SO_4_123 gives netease_song_123, while a generic thread is keyed by its whole
     * thread id.
     */
    val parentId = when (resourceType) {
        "song" -> "netease_song_$resourceId"
        "album" -> "netease_album_$resourceId"
        "playlist" -> "netease_playlist_$resourceId"
        "program" -> "netease_program_$resourceId"
        else -> "netease_thread_$threadId"
    }

    val sourceUrl = when (resourceType) {
        "song" -> "https://music.163.com/#/song?id=$resourceId"
        "album" -> "https://music.163.com/#/album?id=$resourceId"
        "playlist" -> "https://music.163.com/#/playlist?id=$resourceId"
        "program" -> "https://music.163.com/#/program?id=$resourceId"
        else -> ""
    }

    val commentPrefix: String
        get() = "netease_comment_${threadId}_"

    fun commentId(id: Long): String = "$commentPrefix$id"

    fun ownsCommentId(id: String): Boolean {
        if (!id.startsWith(commentPrefix)) return false
        // Rebuilding the id through commentId rejects forms that toLongOrNull accepts but
        // commentId never produces. For example, the suffix 007 parses to 7 and rebuilds as _7, so
        // the id is refused.
        val value = id.removePrefix(commentPrefix).toLongOrNull()?.takeIf { it > 0L } ?: return false
        return commentId(value) == id
    }

    fun writeTo(values: JsonObject) {
        values.addProperty("thread_id", threadId)
    }

    companion object {
        private val THREAD_ID_REGEX = Regex("^[A-Za-z0-9_-]+$")

        private val PREFIX_MAP = listOf(
            "R_SO_4_" to "song",
            "A_PL_0_" to "playlist",
            "R_AL_3_" to "album",
            "A_DJ_1_" to "program",
        )

        // Unknown prefixes fall back to a generic "thread" resource keyed by the full id.
        private fun parseResource(threadId: String): Pair<String, String> {
            // A prefix followed by a non-numeric or non-positive tail, such as R_SO_4_0, is not
            // typed and falls through to the generic case with the full id.
            for ((prefix, type) in PREFIX_MAP) {
                if (threadId.startsWith(prefix)) {
                    val id = threadId.removePrefix(prefix)
                    if (id.toLongOrNull()?.let { it > 0L } == true) {
                        return type to id
                    }
                }
            }
            return "thread" to threadId
        }

        /**
         * These factories call the constructor directly and skip parse's checks, so a zero or
         * negative id yields a generic thread.
         */
        fun forSong(id: Long): NeteaseThread = NeteaseThread("R_SO_4_$id")

        fun forPlaylist(id: Long): NeteaseThread = NeteaseThread("A_PL_0_$id")

        fun forAlbum(id: Long): NeteaseThread = NeteaseThread("R_AL_3_$id")

        fun forProgram(id: Long): NeteaseThread = NeteaseThread("A_DJ_1_$id")

        fun parse(threadId: String): NeteaseThread? {
            val normalized = threadId.trim()
            // After trimming, only letters, digits, '_' and '-' are accepted; anything else gives
            // null.
            if (normalized.isEmpty() || !THREAD_ID_REGEX.matches(normalized)) return null
            return NeteaseThread(normalized)
        }

        fun fromCommentId(id: String): NeteaseThread? {
            if (!id.startsWith("netease_comment_")) return null
            val suffix = id.removePrefix("netease_comment_")
            // Thread ids hold '_' themselves ("R_SO_4_123"), so the thread token ends at the last
            // '_', and the rest must be a positive comment number.
            val separator = suffix.lastIndexOf('_')
            // For example, netease_comment_R_SO_4_123_45 splits into the token R_SO_4_123 and
            // comment 45; a suffix with no '_', or one that starts with '_', is rejected.
            if (separator <= 0) return null
            val resourceToken = suffix.substring(0, separator)
            val commentId = suffix.substring(separator + 1).toLongOrNull()?.takeIf { it > 0L } ?: return null
            val thread = parse(resourceToken) ?: return null
            if (!thread.ownsCommentId(id) || thread.commentId(commentId) != id) return null
            return thread
        }

        fun fromMetadata(values: JsonObject): NeteaseThread? {
            val threadId = values.get("thread_id")
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
                ?: return null
            return parse(threadId)
        }
    }
}
