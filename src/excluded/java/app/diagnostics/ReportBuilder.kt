package app.diagnostics

import app.config.DiagnosticsConfig

internal class ReportBuilder(private val config: DiagnosticsConfig, val platform: String, windowStart: Long) {
  var windowStart: Long = windowStart
  var windowEnd: Long = windowStart
  var firstSeenAt: Long? = null
  var lastSeenAt: Long? = null
  var eventCount: Long = 0
  private val seenIds = LinkedHashSet<String>()
  private val signatures = LinkedHashMap<String, FailureSignature>()
  var stats: FunnelCounts = FunnelCounts()
  var lastFlushAt: Long = 0L
  var label: String? = null
  var summary: String? = null

  fun recordCapture(event: CaptureEvent) {
    val note = event.notes.firstOrNull()
    val outcome = event.outcome
    // A missing or blank note stage falls back to "capture." plus the outcome tag.
    val stage = note?.stage?.takeIf { it.isNotBlank() } ?: "capture.${outcome.tag}"
    val rawMessage = note?.message
    // Fallback order is redacted note message, then normalized sample URL, then the outcome's
    // default.
    val message = if (!rawMessage.isNullOrBlank()) {
      TextRedactor.redact(rawMessage)
    } else {
      val url = event.sampleUrl
      if (url.isNotBlank()) TextRedactor.normalizeUrl(url) else outcome.defaultMessage
    }
    // Collapsing again makes messages that differ only in spacing or numbers share a key.
    val compact = message
      .replace(config.whitespacePattern, " ")
      .trim()
      .replace(config.digitsPattern, "#")
      .trim()
    val key = "$stage|$compact"
    val existing = signatures[key]
    // A new key starts at 1; re-putting an existing key keeps its first-seen order.
    signatures[key] = FailureSignature(stage, compact, (existing?.count ?: 0L) + 1)
  }
}
