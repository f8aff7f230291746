/*
 * Holds one immutable snapshot of indexing status: pause and auto-index settings, charging and
 * Wi-Fi state, which workers are running, per-stage pending/done/failed/total counts, and model
 * download state. The computed getters combine these fields into answers about whether work is
 * active, whether indexing can be started, how far it has progressed and whether media work is
 * waiting. Each getter reads only this snapshot, so a new copy is needed whenever any input
 * changes.
 */
package app.search

import app.settings2.ChargingCondition
import app.settings2.ImageIndexMode

data class SearchIndexingState(
    val isPaused: Boolean = false,
    val autoIndexMode: ChargingCondition = ChargingCondition.OFF,
    val isCharging: Boolean = false,
    val isManualSemanticIndexing: Boolean = false,
    val imageAutoIndexMode: ImageIndexMode = ImageIndexMode.OFF,
    val isWifiConnected: Boolean = false,
    val isManualImageIndexing: Boolean = false,
    val isModelInitializing: Boolean = false,
    val isTextRunning: Boolean = false,
    val isDownloadRunning: Boolean = false,
    val isImageVecRunning: Boolean = false,
    val isBackfilling: Boolean = false,
    val activeBackend: String = "UNINITIALIZED",
    val pendingTextCount: Int = 0,
    val doneTextCount: Int = 0,
    val failedTextCount: Int = 0,
    val totalTextCount: Int = 0,
    val pendingDownloadCount: Int = 0,
    val doneDownloadCount: Int = 0,
    val failedDownloadCount: Int = 0,
    val totalDownloadCount: Int = 0,
    val doneOcrCount: Int = 0,
    val pendingOcrCount: Int = 0,
    val pendingImageVecCount: Int = 0,
    val doneImageVecCount: Int = 0,
    val failedImageVecCount: Int = 0,
    val totalImageVecCount: Int = 0,
    val imageCacheSizeBytes: Long = 0L,
    val modelDownloadState: ModelDownloadState = ModelDownloadState(),
    val lastError: String? = null
) {
    /**
     * VERIFYING is grouped with DOWNLOADING in the next getter, so progress stays tied to model
     * bytes until READY.
     */
    val isModelReady: Boolean get() = modelDownloadState.status == DownloadStatus.READY
    val isModelDownloading: Boolean get() = modelDownloadState.status == DownloadStatus.DOWNLOADING
            || modelDownloadState.status == DownloadStatus.VERIFYING

    /**
     * Because && binds tighter than ||, pausing hides the worker and initialization flags, but a
     * model download or verification still counts as active.
     */
    val isActive: Boolean get() = (isTextRunning || isDownloadRunning || isImageVecRunning || isBackfilling || isModelInitializing) && !isPaused
            || isModelDownloading

    /**
     * True only when the model is READY, text or image-vector items are pending, nothing is
     * paused, autoIndexMode.allows(isCharging) is false and no manual semantic run is underway.
     */
    val canStartIndexing: Boolean
        get() = isModelReady && (pendingTextCount > 0 || pendingImageVecCount > 0) && !isPaused && !autoIndexMode.allows(isCharging) && !isManualSemanticIndexing

    // Before the model is ready: model download progress, or media download progress.
    // Afterwards: combined progress of text, download and image vector work.
    val progressPercent: Float
        get() = when {
            !isModelReady -> {
                if (isModelDownloading) {
                    val total = modelDownloadState.totalBytes
                    val downloaded = modelDownloadState.downloadedBytes
                    // A zero or unknown total yields 0 instead of dividing by zero; for example,
                    // 30 of 120 bytes gives 25f.
                    val ratio = if (total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else 0f
                    (ratio * 100f).coerceIn(0f, 100f)
                } else {
                    // Failed downloads count as finished, and a zero total reports 100; for
                    // example, 3 done plus 1 failed of 8 gives 50f.
                    val total = totalDownloadCount
                    val done = doneDownloadCount + failedDownloadCount
                    (if (total != 0) (done.toFloat() / total).coerceIn(0f, 1f) else 1f) * 100f
                }.coerceIn(0f, 100f)
            }
            else -> {
                // All three stages are pooled, so larger stages weigh more, and failures count as
                // progress; for example, text 4+1 of 10 and images 5 of 10 give 10 of 20, or 50f.
                val total = totalTextCount + totalDownloadCount + totalImageVecCount
                if (total == 0) 100f
                else {
                    val done = (doneDownloadCount + failedDownloadCount) + (doneTextCount + failedTextCount) +
                        (doneImageVecCount + failedImageVecCount)
                    (done * 100f / total).coerceIn(0f, 100f)
                }
            }
        }

    /**
     * Counts only pending downloads or OCR, not image vectors, and is true only when
     * imageAutoIndexMode.allows(isWifiConnected) is false.
     */
    val hasPendingWork: Boolean get() = (pendingDownloadCount > 0 || pendingOcrCount > 0)
            && !isPaused && !imageAutoIndexMode.allows(isWifiConnected) && !isManualImageIndexing
}
