package app.capture

/**
 * totalCount is the sum of the appCounts values.
 */
data class BarData(
        val key: String,
        val label: String,
        val fullLabel: String,
        val appCounts: Map<String, Int>,
        val totalCount: Int
) {
    /** The charts read the axis label as x and the per-app counts as counts. */
    val x: String get() = label
    val counts: Map<String, Int> get() = appCounts
}
