/*
 * Holds the stored fields of one content record as an immutable value implementing RecordContent,
 * with every field defaulted so a record can be built from only some of them.
 */
package com.dalvalor.indexrecord.data.model

/**
 * 一条内容记录的详情。
 *
 * 字符串字段默认空串；[sourceApp] 可为 null。[extraMetadata] 是一段平台原生 JSON，默认 `{}`。
 */
data class DetailRecord(
    override val id: Long = 0L,
    override val platform: String = "",
    override val recordType: String = "",
    override val sourceApp: String? = null,
    override val platformId: String = "",
    override val title: String = "",
    override val content: String = "",
    override val authorId: String = "",
    override val authorName: String = "",
    override val authorAvatar: String = "",
    override val sourceUrl: String = "",
    override val parentId: String = "",
    override val publishTime: Long = 0L,
    override val captureTime: Long = 0L,
    override val extraMetadata: String = "{}",
    override val contentFormat: String = RecordBodyFormat.PLAIN_TEXT.storageValue
) : RecordContent {

    /**
     * Computed on each read from platform and platformId, so copies that change other fields keep
     * the same identity.
     */
    val identity: RecordIdentity get() = RecordIdentity.of(platform, platformId)
}
