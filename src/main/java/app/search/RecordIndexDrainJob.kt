/*
 * Calls backfill once for each value received from backfillSignal.
 */
package app.search

internal class RecordIndexDrainJob(private val manager: SearchIndexer) {
    suspend fun run() {
        for (signal in manager.backfillSignal) {
            manager.backfill()
        }
    }
}
