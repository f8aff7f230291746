/*
 * Holds one day's received, written-record and failed totals, keyed by a date string.
 */
package app.diagnostics

data class DayBucket(
  val date: String,
  val received: Long,
  val writtenRecords: Long,
  val failed: Long,
)
