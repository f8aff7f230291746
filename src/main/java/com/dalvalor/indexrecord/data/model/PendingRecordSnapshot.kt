/*
 * ObjectBox entity for a record awaiting processing: JSON with its capture time, keyed uniquely by
 * key and indexed by platformId and createdAt.
 */
package com.dalvalor.indexrecord.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.annotation.Unique

@Entity
data class PendingRecordSnapshot(
    @Id var id: Long = 0,
    @Unique var key: String = "",
    @Index var platformId: String = "",
    var captureTime: Long = 0,
    var recordJson: String = "",
    @Index var createdAt: Long = 0
)
