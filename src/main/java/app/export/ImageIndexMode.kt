package app.export

/**
 * A backup's cursor: when it was written and the highest ids it saw. The next delta archive holds
 * the rows captured after exportedAt or with a higher id.
 */
data class ImageIndexMode(val exportedAt: Long, val recordId: Long, val snapshotId: Long, val rawDataId: Long)
