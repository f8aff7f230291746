package app.backup

/**
 * Where a screen's read of the local store stands: [Idle] before it starts, [SettingsOption] while
 * it runs, [DownloadState] once it has read, [FailedState] when the read failed.
 */
interface DownloadStatus

object Idle : DownloadStatus

object SettingsOption : DownloadStatus

object DownloadState : DownloadStatus
