/*
 * Recovers a netease record's thread from its metadata and returns it only when the record's type
 * and platform id agree with that thread.
 */
package com.dalvalor.indexrecord.data.model

import com.google.gson.JsonParser

fun RecordContent.neteaseThread(): NeteaseThread? {
    if (platform != "netease") return null
    return runCatching { JsonParser.parseString(extraMetadata).asJsonObject }
        .getOrNull()
        ?.let { NeteaseThread.fromMetadata(it) }
        ?.takeIf {
            // For example, a song record with platformId netease_song_123 matches thread
            // R_SO_4_123; any other record type gets null.
            when (recordType) {
                "song", "album", "playlist", "program" -> recordType == it.resourceType && platformId == it.parentId
                "comment" -> it.ownsCommentId(platformId)
                else -> false
            }
        }
}
