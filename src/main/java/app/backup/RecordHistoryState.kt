/*
 * Pairs the loaded history snapshots with the current load status of their source.
 */
package app.backup

import app.observe.HistoricalRecord

data class RecordHistoryState(
    val entries: List<HistoricalRecord>,
    val loadState: LoadStatus,
)
