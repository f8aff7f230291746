/*
 * Immutable download snapshot whose defaults describe nothing downloaded yet, with zero progress
 * and no error.
 */
package app.search

data class ModelDownloadState(
    val status: DownloadStatus = DownloadStatus.NOT_DOWNLOADED,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 387710976L,
    val errorMessage: String? = null,
)
