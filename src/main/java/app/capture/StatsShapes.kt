package app.capture

import java.time.LocalDate

/** The ranges the statistics can be shown over; the filter chips label them by ordinal. */
enum class TextRangeFactory { LAST_30_DAYS, FULL_YEAR, ALL_TIME }

/** One range's bars (oldest first) and the highest bar total among them. */
data class Distribution(val range: TextRangeFactory, val bars: List<BarData>, val maxValue: Int)

typealias IndexStatusCounts = Distribution

/** One heatmap cell: a day and its record count per app. */
data class ZhihuMetadata(val date: LocalDate, val counts: Map<String, Int>)

/** One heatmap week, Sunday first. */
typealias CalendarColumn = List<ZhihuMetadata>

/** An app key and its record count. */
typealias AppCount = Pair<String, Int>
