package app.capture

/**
 * Every field must be supplied except weeks, which defaults to 52.
 */
data class ComputedStats(
    val todayWordCount: Long,
    val todayRecordCount: Int,
    val totalRecordCount: Long,
    val totalWordCount: Long,
    val currentStreakDays: Int,
    val maxStreakDays: Int,
    val distribution30Days: IndexStatusCounts,
    val distributionFullYear: IndexStatusCounts,
    val distributionAllTime: IndexStatusCounts,
    val hourlyDistribution: List<BarData>,
    val maxHourlyCount: Int,
    val peakHourRange: String,
    val weeks: Int = 52,
    val columns: List<CalendarColumn>,
    val maxTotalPerDay: Int,
    val topApps: List<AppCount>
)
