package app.diagnostics

/** One line of the capture journal, read back by EventLineParser. */
sealed class JournalEvent {
    abstract fun timestamp(): Long

    abstract fun hostApp(): String
}

val JournalEvent.timestamp: Long get() = timestamp()

val JournalEvent.hostApp: String get() = hostApp()

/** What one parse of one capture gave ("cap" lines). */
internal data class CaptureEvent(
    val timestamp: Long,
    val hostApp: String,
    val hostVersion: String,
    val outcome: CaptureOutcome,
    val records: Int,
    val notes: List<DiagnosticNote>,
    val sampleUrl: String,
)
