package app.diagnostics

/**
 * Metric wrapper exposing the hook frame's timestamp and host app.
 */
internal data class FrameEntry(val frame: HookFrame) : Metric() {
  override fun timestamp(): Long = frame.timestamp

  override fun hostApp(): String = frame.hostApp

  override fun toString(): String = "Frame(frame=$frame)"
}
