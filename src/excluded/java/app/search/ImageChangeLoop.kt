/*
 * Calls processImages once per signal received from imageSignal, until it closes.
 */
package app.search

internal class ImageChangeLoop(
    private val owner: SearchIndexer,
) {
    suspend fun run() {
        for (signal in owner.imageSignal) {
            owner.processImages()
        }
    }
}
