/*
 * Wraps a CaptureEvent as a journal event, taking its timestamp and host app straight from that
 * event.
 */
package app.diagnostics

internal data class CaptureEntry(val meta: CaptureEvent) : JournalEvent() {
  override fun timestamp(): Long = meta.timestamp

  override fun hostApp(): String = meta.hostApp

  override fun toString(): String = "Capture(meta=$meta)"
}
