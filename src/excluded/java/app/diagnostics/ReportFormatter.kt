package app.diagnostics

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal object ReportFormatter {
  /**
   * A fixed locale keeps the formatted text independent of the device default.
   */
  private val dayFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
  private val timestampFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)

  /**
   * The exhaustive when forces a label for every new HealthState value.
   */
  fun healthLabel(health: HealthState): String = when (health) {
    HealthState.HALTED -> "连续失败"
    HealthState.UNOBSERVED -> "从未成功"
    HealthState.AWAITING_ADAPTATION -> "宿主升级后待适配"
    HealthState.ABORTED -> "解析为空"
    HealthState.IDLE -> "长期无成功"
    HealthState.HEALTHY -> "正常"
  }

  fun statsToJson(stats: FunnelCounts): JsonObject = JsonObject().apply {
    addProperty("hits", stats.hits)
    addProperty("enqueued", stats.enqueued)
    addProperty("rejectedContentType", stats.rejectedContentType)
    addProperty("rejectedEmptyBody", stats.rejectedEmptyBody)
    addProperty("enqueueFailures", stats.enqueueFailures)
    addProperty("received", stats.received)
    addProperty("persistedCaptures", stats.persistedCaptures)
    addProperty("emptyCaptures", stats.emptyCaptures)
    addProperty("partialCaptures", stats.partialCaptures)
    addProperty("failedCaptures", stats.failedCaptures)
    addProperty("ignoredCaptures", stats.ignoredCaptures)
    addProperty("parsedRecords", stats.parsedRecords)
    addProperty("writtenRecords", stats.writtenRecords)
    // Derived losses are clamped at zero: hits 10 and enqueued 12 give 0, not -2.
    addProperty("lostAtHook", (stats.hits - stats.enqueued).coerceAtLeast(0L))
    addProperty("lostInTransit", (stats.enqueued - stats.received).coerceAtLeast(0L))
    addProperty("backlog", stats.pendingCount)
  }

  fun formatTimestamp(zone: ZoneId, timestamp: Long?): String {
    // Null or non-positive timestamps print as a dash instead of the epoch.
    if (timestamp == null || timestamp <= 0L) return "—"
    // Formatting uses the caller's zone, so one instant can fall on different days.
    return Instant.ofEpochMilli(timestamp).atZone(zone).format(timestampFormatter)
  }
}
