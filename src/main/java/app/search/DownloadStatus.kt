package app.search

/** Where the embedding model's download stands. */
enum class DownloadStatus { NOT_DOWNLOADED, DOWNLOADING, PAUSED, VERIFYING, READY, FAILED }

/** How a running model download is asked to stop: keep the partial file, or drop it. */
enum class DownloadAction { PAUSE, CANCEL }
