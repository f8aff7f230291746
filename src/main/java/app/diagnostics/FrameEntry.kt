/*
 * Wraps a HookFrame tally as a journal event, reading its timestamp and host app from that tally.
 */
package app.diagnostics

internal data class FrameEntry(val tally: HookFrame) : JournalEvent() {
  override fun timestamp(): Long = tally.timestamp

  override fun hostApp(): String = tally.hostApp

  override fun toString(): String = "Frame(tally=$tally)"
}
