/*
 * Accumulates per-record activity counts and durations, then turns them into chart-ready
 * statistics. Callers feed records one at a time through record, which updates running totals, a
 * set of active dates and count maps keyed by hour, day, month and key. Instances built separately
 * can be folded together with merge. buildStats only reads those maps and derives streaks, 30-day,
 * 12-month and all-time bar series, an hourly series with its peak, a 52-week heatmap and the top
 * ten keys, all measured against the today and currentMonth given at construction.
 */
package app.capture

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

class ActivityStats(val today: LocalDate, val currentMonth: YearMonth) {
    /**
     * Number of records seen, whatever their date; todayTotal and todayCount cover only records
     * dated exactly today.
     */
    var count: Long = 0
    var todayTotal: Long = 0
    var todayCount: Int = 0
    var totalDuration: Long = 0
    
    // Aggregations indexed by date, hour and month so range queries are lookups
    val activeDates = HashSet<LocalDate>()
    
    // Hourly aggregation (24 buckets)
    val hourlyCounts = Array(24) { hashMapOf<String, Int>() }
    
    // Daily aggregation (Date -> AppName -> Count)
    val dailyCounts = hashMapOf<LocalDate, HashMap<String, Int>>()
    
    // Monthly aggregation (YearMonth -> AppName -> Count)
    val monthlyCounts = hashMapOf<YearMonth, HashMap<String, Int>>()

    // Top Apps / Keys
    val keyCounts = hashMapOf<String, Int>()
    
    /**
     * One-entry cache of the most recently used day and month maps; each cached map is the same
     * object stored in dailyCounts or monthlyCounts, so writes through it land there.
     */
    private var cachedDate: LocalDate? = null
    private var cachedDayMap: HashMap<String, Int>? = null
    private var cachedMonth: YearMonth? = null
    private var cachedMonthMap: HashMap<String, Int>? = null
    
    /**
     * hour indexes hourlyCounts directly and must be 0 to 23 or the array access throws; ym is
     * used as given and is not checked against date.
     */
    fun record(appKey: String, date: LocalDate, hour: Int, ym: YearMonth, duration: Long) {
        count++
        totalDuration += duration
        
        if (date == today) {
            todayTotal += duration
            todayCount++
        }
        
        activeDates.add(date)
        firstDate = if (firstDate == null || date.isBefore(firstDate!!)) date else firstDate
        
        keyCounts[appKey] = (keyCounts[appKey] ?: 0) + 1
        
        val hourly = hourlyCounts[hour]
        hourly[appKey] = (hourly[appKey] ?: 0) + 1
        
        // The cached map is reused only when date equals the last date seen, so records arriving
        // grouped by date mostly skip the lookup; on a change the map is fetched or created and
        // becomes the new cache entry.
        val dayMap = if (date == cachedDate) {
            cachedDayMap!!
        } else {
            val map = dailyCounts.getOrPut(date) { hashMapOf() }
            cachedDate = date
            cachedDayMap = map
            map
        }
        dayMap[appKey] = (dayMap[appKey] ?: 0) + 1
        
        val monthMap = if (ym == cachedMonth) {
            cachedMonthMap!!
        } else {
            val map = monthlyCounts.getOrPut(ym) { hashMapOf() }
            cachedMonth = ym
            cachedMonthMap = map
            map
        }
        monthMap[appKey] = (monthMap[appKey] ?: 0) + 1
    }
    
    /**
     * Earliest date recorded or merged, null until the first record; it sets where the all-time
     * series starts.
     */
    var firstDate: LocalDate? = null

    fun buildStats(): ComputedStats {
        val todayDate = today

        // Logic for Streak
        var streak = 0
        // Counting starts from yesterday when today has no records, so a today without records yet
        // does not break the streak: with records on the 8th to 10th and none on the 11th, the
        // streak is 3.
        var cursor = if (todayDate in activeDates) todayDate else todayDate.minusDays(1)
        while (cursor in activeDates) {
            streak++
            cursor = cursor.minusDays(1)
        }

        // Logic for Max Streak
        var maxStreak = 0
        var currentStreak = 0
        var prevDate: LocalDate? = null
        val sortedDates = activeDates.sortedBy { it.toEpochDay() }
        for (d in sortedDates) {
            // Dates are walked in ascending order and the run resets to 1 on any gap: dates 1, 2,
            // 4 give runs 1, 2, 1 and a maximum of 2.
            currentStreak = if (prevDate == null || d == prevDate.plusDays(1)) currentStreak + 1 else 1
            if (currentStreak > maxStreak) maxStreak = currentStreak
            prevDate = d
        }
        
        // Build Distributions
        val thirtyDaysStart = todayDate.minusDays(29)
        // The window runs from 29 days back through today inclusive, 30 bars, and days without
        // records become empty counts with zero totals.
        var maxVal30 = 0
        val list30 = ArrayList<BarData>(30)
        for (i in 0 until 30) {
            val d = thirtyDaysStart.plusDays(i.toLong())
            val counts = dailyCounts[d] ?: emptyMap()
            val total = counts.values.sum()
            if (total > maxVal30) maxVal30 = total
            list30.add(BarData(d.toString(), d.format(DateFormats.shortDateFormat), d.format(
                DateFormats.longDateFormat), counts, total))
        }
        val last30Dist = Distribution(TextRangeFactory.LAST_30_DAYS, list30, maxVal30)
        
        // Twelve months ending with currentMonth, so the window starts eleven months before it.
        val yearStart = currentMonth.minusMonths(11)
        var maxValYear = 0
        val listYear = ArrayList<BarData>(12)
        for (i in 0 until 12) {
            val ym = yearStart.plusMonths(i.toLong())
            val counts = monthlyCounts[ym] ?: emptyMap()
            val total = counts.values.sum()
            if (total > maxValYear) maxValYear = total
            listYear.add(BarData(ym.toString(), "${ym.monthValue}月",
                "${ym.year}年${ym.monthValue}月", counts, total))
        }
        val fullYearDist = Distribution(TextRangeFactory.FULL_YEAR, listYear, maxValYear)
        
        // The all-time series starts at the month of firstDate but never later than five months
        // before currentMonth, giving at least six bars: firstDate in March with currentMonth in
        // May starts the previous December for six bars, while firstDate 24 months back gives 25.
        val startOfTimeYm = firstDate?.let { d -> YearMonth.from(d).let { ym ->
            if (ChronoUnit.MONTHS.between(ym, currentMonth) < 5) currentMonth.minusMonths(5) else ym
        } } ?: currentMonth.minusMonths(5)
        val monthsDiff = ChronoUnit.MONTHS.between(startOfTimeYm, currentMonth)
        val totalMonths = maxOf(1, monthsDiff.toInt() + 1)
        
        var maxValAllTime = 0
        val listAll = ArrayList<BarData>(totalMonths)
        for (i in 0 until totalMonths) {
            val ym = startOfTimeYm.plusMonths(i.toLong())
            val counts = monthlyCounts[ym] ?: emptyMap()
            val total = counts.values.sum()
            if (total > maxValAllTime) maxValAllTime = total
            
            // The year is prefixed on the first bar and on each January so the axis shows where
            // years change.
            val label = if (ym.monthValue == 1 || i == 0) "${ym.year}\n${ym.monthValue}月" else "${ym.monthValue}月"
            listAll.add(BarData(ym.toString(), label,
                "${ym.year}年${ym.monthValue}月", counts, total))
        }
        val allTimeDist = Distribution(TextRangeFactory.ALL_TIME, listAll, maxValAllTime)

        // Hourly
        var maxHourly = 0
        var peakHour = -1
        val listHourly = ArrayList<BarData>(24)
        for (h in 0 until 24) {
            val counts = hourlyCounts[h]
            val total = counts.values.sum()
            // The strict comparison keeps the earliest hour on ties, and peakHour stays -1 when
            // every hour is empty, which selects the fallback text below.
            if (total > maxHourly) {
                maxHourly = total
                peakHour = h
            }
            listHourly.add(BarData(h.toString(), h.toString(),
                String.format("%02d:00 - %02d:59", h, h), counts, total))
        }
        val peakTime = if (peakHour >= 0 && maxHourly > 0) {
            String.format("%02d:00 - %02d:59 (高峰 %d 条)", peakHour, peakHour, maxHourly)
        } else {
            "暂无时段高峰"
        }

        // Heatmap
        val endDate = todayDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
        // endDate is the Saturday on or after today, and going back 363 days gives a 364-day span
        // of exactly 52 full weeks ending on it.
        val startDate = endDate.minusDays(363)
        var maxTotalPerDay = 0
        // The per-day maximum is taken over every recorded day, including days outside the heatmap
        // window.
        for (countMap in dailyCounts.values) {
            val total = countMap.values.sum()
            if (total > maxTotalPerDay) maxTotalPerDay = total
        }

        val heatmapData = ArrayList<ArrayList<ZhihuMetadata>>(52)
        // Weeks are added from w = 51 down to 0, so the first column holds the week ending at
        // endDate and the last holds the week starting at startDate, while days within a column
        // run in date order.
        for (w in 51 downTo 0) {
            val weekList = ArrayList<ZhihuMetadata>(7)
            for (dIdx in 0 until 7) {
                val curDate = startDate.plusDays((w * 7 + dIdx).toLong())
                val counts = dailyCounts[curDate] ?: emptyMap()
                weekList.add(ZhihuMetadata(curDate, counts))
            }
            heatmapData.add(weekList)
        }

        // Top ten keys by record count; equal counts keep hash map iteration order.
        val topApps = keyCounts.entries.sortedByDescending { it.value }.take(10)
            .map { e -> Pair(e.key, e.value) }

        return ComputedStats(todayTotal, todayCount, count, totalDuration, streak, maxStreak,
            last30Dist, fullYearDist, allTimeDist, listHourly, maxHourly, peakTime,
            columns = heatmapData, maxTotalPerDay = maxTotalPerDay, topApps = topApps)
    }
    
    /**
     * Adds the other instance's totals and count maps into this one; other's today is not
     * compared, so its todayTotal and todayCount are added as they stand.
     */
    fun merge(other: ActivityStats) {
        if (other.count == 0L) return
        
        count += other.count
        todayTotal += other.todayTotal
        todayCount += other.todayCount
        totalDuration += other.totalDuration
        activeDates.addAll(other.activeDates)
        if (other.firstDate != null) {
            firstDate = if (firstDate == null || other.firstDate!!.isBefore(firstDate!!)) other.firstDate else firstDate
        }
        
        for (i in 0 until 24) {
            mergeCounts(hourlyCounts[i], other.hourlyCounts[i])
        }
        
        for ((date, counts) in other.dailyCounts) {
            val myCounts = dailyCounts.getOrPut(date) { hashMapOf() }
            mergeCounts(myCounts, counts)
        }
        
        for ((ym, counts) in other.monthlyCounts) {
            val myCounts = monthlyCounts.getOrPut(ym) { hashMapOf() }
            mergeCounts(myCounts, counts)
        }
        
        mergeCounts(keyCounts, other.keyCounts)
        
        // The cache is cleared so the next record looks its day and month maps up again.
        cachedDate = null
        cachedDayMap = null
        cachedMonth = null
        cachedMonthMap = null
    }
    
    /**
     * Sums source counts into target key by key, inserting missing keys with the source value.
     */
    private fun mergeCounts(target: HashMap<String, Int>, source: Map<String, Int>) {
        for ((k, v) in source) {
            target[k] = (target[k] ?: 0) + v
        }
    }
}
