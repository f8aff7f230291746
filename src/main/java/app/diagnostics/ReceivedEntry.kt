/*
 * Journal event recording a capture received from a host app, along with the host version. Its
 * timestamp and host app come straight from its fields.
 */
package app.diagnostics

internal data class ReceivedEntry(
  val timestamp: Long,
  val hostApp: String,
  val hostVersion: String,
) : JournalEvent() {
  override fun timestamp(): Long = timestamp

  override fun hostApp(): String = hostApp

  override fun toString(): String =
    "Received(timestamp=$timestamp, hostApp=$hostApp, hostVersion=$hostVersion)"
}
