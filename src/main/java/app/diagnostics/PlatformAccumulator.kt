package app.diagnostics

import app.config.ReportConfig

internal class PlatformAccumulator(private val config: ReportConfig, val platform: String, firstAt: Long) {
  var firstAt: Long = firstAt
  var lastAt: Long = firstAt
  var lastSuccessAt: Long? = null
  var lastFailureAt: Long? = null
  var consecutiveFailures: Long = 0
  val hostApps = LinkedHashSet<String>()
  val failures = LinkedHashMap<String, FailureSignature>()
  var counts: FunnelCounts = FunnelCounts()
  var hostVersionAt: Long = 0L
  var hostVersion: String? = null
  var versionAtLastSuccess: String? = null

  fun recordFailure(meta: CaptureEvent) {
    val note = meta.notes.firstOrNull()
    val outcome = meta.outcome
    // A missing or blank note stage falls back to "capture." plus the outcome tag.
    val stage = note?.stage?.takeIf { it.isNotBlank() } ?: "capture.${outcome.tag}"
    val rawMessage = note?.message
    // Fallback order is redacted note message, then normalized sample URL, then the outcome's
    // default.
    val message = if (!rawMessage.isNullOrBlank()) {
      TextRedactor.redact(rawMessage)
    } else {
      val url = meta.sampleUrl
      if (url.isNotBlank()) TextRedactor.normalizeUrl(url) else outcome.defaultMessage
    }
    // Collapsing again makes messages that differ only in spacing or numbers share a key.
    val compact = message
      .replace(config.whitespacePattern, " ")
      .trim()
      .replace(config.digitsPattern, "#")
      .trim()
    val key = "$stage|$compact"
    val existing = failures[key]
    // A new key starts at 1; re-putting an existing key keeps its first-seen order.
    failures[key] = FailureSignature(stage, compact, (existing?.count ?: 0L) + 1)
  }
}
