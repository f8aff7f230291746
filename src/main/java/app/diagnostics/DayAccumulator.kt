package app.diagnostics

/** The running counters of one day while the journal is read. */
internal class DayAccumulator {
    var received: Long = 0L
    var writtenRecords: Long = 0L
    var failed: Long = 0L
}
