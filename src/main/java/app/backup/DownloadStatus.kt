package app.backup

/**
 * Load state of a detail screen: [LoadingState] while nothing can be shown yet, [SettingsOption]
 * once the record is there, [FailedState] when reading the local store failed.
 */
sealed interface DownloadStatus

data object LoadingState : DownloadStatus

data object SettingsOption : DownloadStatus {
    val Default: SettingsOption get() = this
}

typealias DownloadState = SettingsOption
