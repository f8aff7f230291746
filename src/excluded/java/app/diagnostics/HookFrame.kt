package app.diagnostics

/**
 * Counters reported by the hook for one host app at one moment.
 */
internal data class HookFrame(
  val timestamp: Long,
  val hostApp: String,
  val hits: Long,
  val enqueued: Long,
  val rejectedContentType: Long,
  val rejectedEmptyBody: Long,
  val enqueueFailures: Long,
)
