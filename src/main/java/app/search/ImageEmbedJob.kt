/*
 * Processes one pending image in two stages. It reuses the cached file when downloadStatus is 1,
 * otherwise it downloads the image under downloadLimiter. If ocrStatus is 0, it then runs OCR
 * under ocrLimiter. Each result is stored in the repository as status 1 for success or 2 for
 * failure, then publishState is called. isImageIndexAllowed is checked before each stage and again
 * after each permit is acquired, so a job that waited for a permit stops if indexing was
 * disallowed meanwhile.
 */
package app.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal class ImageEmbedJob(
    private val manager: SearchIndexer,
    private val request: PendingImageTask,
) {
    suspend fun run() {
        if (!manager.isImageIndexAllowed()) return
        var imageFile = if (request.downloadStatus == 1) {
            val file = manager.fileStore.fileFor(request.imageUrl)
            // A zero-length cached file counts as missing and leads to a fresh download.
            file.takeIf { it.exists() && it.length() > 0L }
        } else {
            null
        }
        if (imageFile == null) {
            manager.downloadLimiter.withPermit {
                if (!manager.isImageIndexAllowed()) return@withPermit
                val downloaded = withContext(Dispatchers.IO) {
                    manager.fileStore.download(request.imageUrl)
                }
                if (downloaded != null) {
                    imageFile = downloaded
                    manager.repository.updateDownloadStatus(request.imageId, 1)
                    manager.publishState()
                    // A newly downloaded image wakes the text worker, and trySend returns without
                    // suspending.
                    if (manager.isTextIndexAllowed()) {
                        manager.textSignal.trySend(Unit)
                    }
                } else {
                    manager.repository.updateDownloadStatus(request.imageId, 2)
                    manager.publishState()
                }
            }
        }
        // Ends here if the download failed or the permission check skipped it.
        val file = imageFile ?: return
        if (request.ocrStatus != 0 || !manager.isImageIndexAllowed()) return
        manager.ocrLimiter.withPermit {
            if (!manager.isImageIndexAllowed()) return@withPermit
            val ocrText = manager.fileStore.ocrImage(file)
            if (ocrText != null) {
                manager.repository.updateOcrResult(
                    request.imageId,
                    request.recordId,
                    ocrText,
                    1,
                )
            } else {
                manager.repository.updateOcrResult(
                    request.imageId,
                    request.recordId,
                    null,
                    2,
                )
            }
            manager.publishState()
        }
    }
}
