/*
 * Holds the two historical records being compared and their diff sections, starting empty, loading
 * and error-free.
 */
package app.backup

import app.observe.HistoricalRecord

data class HistoryDiffState(
    val old: HistoricalRecord,
    val new: HistoricalRecord,
    val sections: List<HistoryDiffSection> = emptyList(),
    val loading: Boolean = true,
    val error: Boolean = false
)
