package com.dalvalor.indexrecord.data.model

/**
 * Read-only view of a stored record: its platform identity, type and parent, body with its storage
 * format name, author, source, and capture and publish times.
 */
interface RecordContent {
    val id: Long
    val platform: String
    val platformId: String
    val recordType: String
    val parentId: String
    val content: String
    val contentFormat: String
    val captureTime: Long
    val sourceApp: String?
    val sourceUrl: String
    val title: String
    val authorName: String
    val authorId: String
    val authorAvatar: String
    val extraMetadata: String
    val publishTime: Long
}
