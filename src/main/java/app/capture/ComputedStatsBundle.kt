package app.capture

/**
 * Pairs the same statistics computed twice: primaryOnly and withReplies.
 */
data class ComputedStatsBundle(
    val primaryOnly: ComputedStats,
    val withReplies: ComputedStats
)
