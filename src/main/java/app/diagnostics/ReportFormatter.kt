/*
 * Turns diagnostics data into report values. stateLabel maps each HealthState to a
 * Chinese-language status label. countsJson flattens FunnelCounts into a JSON object under report
 * key names, adding derived loss figures. formatTime renders epoch milliseconds as
 * minute-precision local time.
 */
package app.diagnostics

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal object ReportFormatter {
  private val dayFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
  /**
   * Locale.US keeps the rendered digits and separators the same on every device locale.
   */
  val timestampFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)

  /**
   * As an expression, this when must cover every HealthState, so a new state fails to compile
   * until it gets a label here.
   */
  fun stateLabel(health: HealthState): String = when (health) {
    HealthState.FAILING -> "连续失败"
    HealthState.NEVER_CAPTURED -> "从未成功"
    HealthState.VERSION_CHANGED -> "宿主升级后待适配"
    HealthState.EMPTY_HEAVY -> "解析为空"
    HealthState.STALE -> "长期无成功"
    HealthState.OK -> "正常"
  }

  fun countsJson(stats: FunnelCounts): JsonObject = JsonObject().apply {
    addProperty("hits", stats.hits)
    addProperty("enqueued", stats.queued)
    addProperty("rejectedContentType", stats.wrongContentType)
    addProperty("rejectedEmptyBody", stats.emptyBody)
    addProperty("enqueueFailures", stats.writeFailures)
    addProperty("received", stats.received)
    addProperty("persistedCaptures", stats.parsedWithRecords)
    addProperty("emptyCaptures", stats.parsedEmpty)
    addProperty("partialCaptures", stats.parsedPartial)
    addProperty("failedCaptures", stats.parseFailed)
    addProperty("ignoredCaptures", stats.skipped)
    addProperty("parsedRecords", stats.capturedRecords)
    addProperty("writtenRecords", stats.writtenRecords)
    // Derived losses are clamped at zero so a counter mismatch never shows a negative figure. For
    // example, hits 12 and queued 10 gives 2, while hits 10 and queued 12 gives 0.
    addProperty("lostAtHook", (stats.hits - stats.queued).coerceAtLeast(0L))
    // Counts what was enqueued but never received, for example queued 8 and received 5 gives 3,
    // again clamped at zero.
    addProperty("lostInTransit", (stats.queued - stats.received).coerceAtLeast(0L))
    addProperty("backlog", stats.unparsed())
  }

  fun formatTime(zone: ZoneId, timestamp: Long?): String {
    // Null, zero and negative timestamps are treated as unset and all render as the dash.
    if (timestamp == null || timestamp <= 0L) return "—"
    return Instant.ofEpochMilli(timestamp).atZone(zone).format(timestampFormatter)
  }
}
