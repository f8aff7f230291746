package app.diagnostics

/** The counters of each stage of the capture funnel, from the hook's hits to the written records. */
data class FunnelCounts(
    val hits: Long = 0L,
    val queued: Long = 0L,
    val wrongContentType: Long = 0L,
    val emptyBody: Long = 0L,
    val writeFailures: Long = 0L,
    val received: Long = 0L,
    val parsedWithRecords: Long = 0L,
    val parsedEmpty: Long = 0L,
    val parsedPartial: Long = 0L,
    val parseFailed: Long = 0L,
    val skipped: Long = 0L,
    val capturedRecords: Long = 0L,
    val writtenRecords: Long = 0L,
) {
    /** Received captures that no parse outcome accounts for (yet), never below 0. */
    fun unparsed(): Long =
        (received - parsedWithRecords - parsedEmpty - parsedPartial - parseFailed - skipped).coerceAtLeast(0L)
}
