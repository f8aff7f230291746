package app.diagnostics

/**
 * Metric wrapper exposing the capture event's timestamp and host app.
 */
internal data class CaptureEntry(val event: CaptureEvent) : Metric() {
  override fun timestamp(): Long = event.timestamp

  override fun hostApp(): String = event.hostApp

  override fun toString(): String = "Capture(event=$event)"
}
