/*
 * Holds hook counters for one host app, sampled at one timestamp.
 */
package app.diagnostics

internal data class HookFrame(
  val timestamp: Long,
  val hostApp: String,
  val hits: Long,
  val queued: Long,
  val wrongContentType: Long,
  val emptyBody: Long,
  val writeFailures: Long,
)
