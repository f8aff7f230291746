/*
 * Holds date state for one zone: today and this month fixed at construction, a movable current
 * date and month, and a range.
 */
package app.capture

import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

class DateState(val zone: ZoneId) {
    val today: LocalDate = LocalDate.now(zone)
    val thisMonth: YearMonth = YearMonth.now(zone)
    var currentDate: LocalDate = today
    var currentMonth: YearMonth = thisMonth
    /**
     * The range bounds start at 0 and are meaningful only while rangeActive is set.
     */
    var rangeActive = false
    var rangeStart = 0L
    var rangeEnd = 0L
}
