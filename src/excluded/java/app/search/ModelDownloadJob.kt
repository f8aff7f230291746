/*
 * Runs one model download attempt for a request holder while holding the manager's downloadMutex.
 * It stops early if a cancel was already requested, and reports READY without downloading if the
 * model is already on disk. Otherwise it calls download and turns the outcome into a download
 * state. A cancellation resets the state using the holder's pending action. Any other error
 * records FAILED with the partial byte count.
 */
package app.search

import android.util.Log
import app.metadata.CoolapkMetadata
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal class ModelDownloadJob(
    private val manager: EmbeddingModelManager,
    private val holder: CoolapkMetadata,
    private val onDone: (() -> Unit)?,
) {
    suspend fun run() {
        // Attempts run one at a time: a second job waits here until the current one has left its
        // finally block.
        manager.downloadMutex.withLock {
            if (holder.cancelRequested.get()) {
                manager.resetDownloadState(holder.pendingAction.get())
                return
            }
            if (manager.isModelDownloaded()) {
                manager.downloadState.value = ModelDownloadState(
                    status = DownloadStatus.READY,
                    downloadedBytes = 387710976L,
                    totalBytes = 387710976L,
                )
                onDone?.invoke()
                return
            }
            try {
                manager.download(holder)
                // onDone runs only if the model check passes after download returns.
                if (manager.isModelDownloaded()) {
                    onDone?.invoke()
                }
            } catch (cancelled: CancellationException) {
                manager.resetDownloadState(holder.pendingAction.get())
            } catch (error: Throwable) {
                // An ordinary error thrown after a cancel request counts as a cancel, not a
                // failure.
                if (holder.cancelRequested.get()) {
                    manager.resetDownloadState(holder.pendingAction.get())
                } else {
                    Log.w("EmbeddingModelManager", "Model download failed", error)
                    val partialFile = manager.getPartialFile()
                    // A missing partial file gives 0 bytes, and any size is clamped to the
                    // 387710976-byte total.
                    val partialSize = if (partialFile.exists()) partialFile.length() else 0L
                    manager.downloadState.value = ModelDownloadState(
                        status = DownloadStatus.FAILED,
                        downloadedBytes = partialSize.coerceIn(0L, 387710976L),
                        totalBytes = 387710976L,
                        error = error.message ?: error.javaClass.simpleName,
                    )
                }
            } finally {
                holder.activeAction.set(null)
                // Clears downloadCall only while it still refers to this holder, so a newer holder
                // is left in place.
                if (manager.downloadCall === holder) {
                    manager.downloadCall = null
                }
            }
        }
    }
}
