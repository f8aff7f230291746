/*
 * Runs the vector worker once for each value received from textSignal.
 */
package app.search

internal class ImageIndexDrainJob(private val manager: SearchIndexer) {
    suspend fun run() {
        for (signal in manager.textSignal) {
            manager.runVectorWorker()
        }
    }
}
