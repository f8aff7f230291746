package app.diagnostics

/** The journal summed up: totals, one row per platform and one bucket per day. */
data class FunnelSnapshot(
    val since: Long,
    val until: Long,
    val totals: FunnelCounts,
    val platforms: List<PlatformRecord>,
    val days: List<DayBucket>,
    val entryCount: Int,
)

data class PlatformRecord(
    val platform: String,
    val hostApps: Set<String>,
    val counts: FunnelCounts,
    val firstSeenAt: Long,
    val lastAttemptAt: Long,
    val lastSuccessAt: Long?,
    val lastFailureAt: Long?,
    val consecutiveFailures: Long,
    val hostVersion: String?,
    val versionAtLastSuccess: String?,
    val failures: List<FailureSignature>,
)
