/*
 * ObjectBox entity holding one captured record from any platform, exposing its stored fields
 * through the RecordContent interface; every property has a default so the class can be built
 * empty.
 */
package com.dalvalor.indexrecord.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.annotation.Unique

/**
 * An id of 0 lets ObjectBox assign one on put, a repeated platformId is rejected by the unique
 * index, and captureTime is stamped when the object is constructed.
 */
@Entity
data class UniversalRecord(
    @Id override var id: Long = 0L,

    @Index override var platform: String = "",
    @Index override var recordType: String = "",
    @Index override var sourceApp: String? = null,

    @Unique override var platformId: String = "",
    override var title: String = "",
    override var content: String = "",

    @Index override var authorId: String = "",
    override var authorName: String = "",
    override var authorAvatar: String = "",

    override var sourceUrl: String = "",
    override var parentId: String = "",

    override var publishTime: Long = 0L,
    override var captureTime: Long = System.currentTimeMillis(),

    override var extraMetadata: String = "{}",
    override var contentFormat: String = RecordBodyFormat.PLAIN_TEXT.storageValue
) : RecordContent
