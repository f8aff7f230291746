package com.dalvalor.indexrecord.data.model

/** 快照统计的逐条结果：只含统计所需字段。 */
data class SnapshotStatsEntry(
    val platform: String,
    val recordType: String,
    val sourceApp: String?,
    val captureTime: Long,
    val wordCount: Long
)
