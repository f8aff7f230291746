/*
 * Computes the field diff between two history snapshots on the default dispatcher and publishes
 * the result into the view model's rightSelected flow. If building fails, it publishes an error
 * state instead. Cancellation is rethrown rather than caught, so a superseded comparison stops
 * without writing anything.
 */
package app.backup

import app.observe.HistoricalRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class ComparisonLoader(
    private val viewModel: RecordCompareViewModel,
    private val first: HistoricalRecord,
    private val second: HistoricalRecord,
) {
    suspend fun load() {
        // Both the success path and the failure path write a state with loading set to false into
        // this flow.
        val source = viewModel.rightSelected
        try {
            val sections = withContext(Dispatchers.Default) {
                RecordDiffBuilder(first, second).build()
            }
            source.value = HistoryDiffState(first, second, sections, loading = false)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            source.value = HistoryDiffState(first, second, loading = false, error = true)
        }
    }
}
