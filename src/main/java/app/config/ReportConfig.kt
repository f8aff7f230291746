package app.config

import app.labels.LabelResolver
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** How the capture journal is summed up: day keys in [zone], failures kept per platform. */
class ReportConfig(val zone: ZoneId, val maxFailures: Int = 5) {
    val dayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
    val whitespacePattern = Regex("\\s+")
    val digitsPattern = Regex("\\d+")

    /** The platform whose app [hostApp] is; an unknown package stands for itself. */
    fun platformOf(hostApp: String): String = LabelResolver.resolvePlatform(hostApp) ?: hostApp
}
