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
)
