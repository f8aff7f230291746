/*
 * Holds the date patterns used for short and long chart labels.
 */
package app.capture

import java.time.format.DateTimeFormatter

internal object DateFormats {
    val shortDateFormat = DateTimeFormatter.ofPattern("MM-dd")
    val longDateFormat = DateTimeFormatter.ofPattern("yyyy年MM月dd日")
}
