package com.dalvalor.indexrecord.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.annotation.Unique

/** Stored record serialized as JSON, indexed by platform and identity. */
@Entity
data class RecordSnapshot(
  @Id var id: Long = 0,
  @Unique var key: String = "",
  @Index var platform: String = "",
  @Index var identityId: String = "",
  var captureTime: Long = 0,
  var legacy: Boolean = false,
  var recordJson: String = "",
)
