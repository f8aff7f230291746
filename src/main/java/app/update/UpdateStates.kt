package app.update

import java.util.concurrent.TimeUnit

/**
 * What the update check holds in LocaleViewModel.result: CheckingState while a check runs,
 * AvailableState for a version to offer, UpToDateState when a manual check found none, ErrorState
 * when a manual check failed, DismissedState when there is nothing to show.
 */
interface UpdateState

/** A newer version to offer; [progress] is the download's percent (-1 while its size is unknown), null before it starts. */
data class AvailableState(@JvmField val info: AppUpdateInfo, @JvmField val progress: Int?) : UpdateState

data class ErrorState(@JvmField val message: String) : UpdateState

/** How often the app checks by itself; [intervalMillis] since the last check makes one due. */
enum class UpdateFrequency(val intervalMillis: Long) {
    NEVER(Long.MAX_VALUE),
    DAILY(TimeUnit.DAYS.toMillis(1)),
    WEEKLY(TimeUnit.DAYS.toMillis(7)),
}
