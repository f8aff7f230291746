/*
 * Journal event recording that some number of records were written for a host app on a platform.
 * Its timestamp and host app come straight from its fields.
 */
package app.diagnostics

internal data class WrittenEntry(
  val timestamp: Long,
  val hostApp: String,
  val platform: String,
  val records: Int,
) : JournalEvent() {
  override fun timestamp(): Long = timestamp

  override fun hostApp(): String = hostApp

  override fun toString(): String =
    "Written(timestamp=$timestamp, hostApp=$hostApp, platform=$platform, records=$records)"
}
