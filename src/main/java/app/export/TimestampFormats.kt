/*
 * Shares one date-time formatter; Locale.US keeps its output independent of the device locale.
 */
package app.export

import java.time.format.DateTimeFormatter
import java.util.Locale

object TimestampFormats {
    val FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern(
        "yyyyMMdd_HHmmss",
        Locale.US,
    )
}
