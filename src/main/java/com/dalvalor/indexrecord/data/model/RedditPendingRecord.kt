/*
 * Stores one pending Reddit record as raw JSON with a confirmed flag, one row per platformId.
 */
package com.dalvalor.indexrecord.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.annotation.Unique

/**
 * An id of 0 makes ObjectBox assign a new id on first put.
 */
@Entity
data class RedditPendingRecord(
    @Id var id: Long = 0,
    @Unique var platformId: String = "",
    /** 所属 Reddit 帖子 ID。 */
    @Index var postId: String = "",
    var confirmed: Boolean = false,
    var recordJson: String = "",
    var updatedAt: Long = 0
)
