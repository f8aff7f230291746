/*
 * Maps one fetch onto exactly one result state. Manual checks produce an available, up-to-date or
 * error state. Automatic checks fall back to DismissedState whenever nothing is newer, the fetch
 * fails, or the version was skipped.
 */
package app.update

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程拉取远端版本信息，并把结果写入 result。
 * isAutomatic 为 true 时忽略已跳过的版本，且不写入“无更新”或错误状态。
 */
suspend fun LocaleViewModel.checkUpdateCoroutine(isAutomatic: Boolean) {
    val outcome = withContext(Dispatchers.IO) {
        runCatching { UpdateChecker.fetchLatestVersion() }
    }
    val error = outcome.exceptionOrNull()
    // The check time is stored only when the fetch succeeds, including when no newer version
    // exists.
    result.value = if (error == null) {
        val job = outcome.getOrNull()
        // 记录本次检查时间
        UpdatePrefs.prefs?.edit()?.putLong("last_update_check_time", System.currentTimeMillis())?.apply()

        if (job != null) {
            if (isAutomatic) {
                val skipped = UpdatePrefs.prefs?.getString("skipped_update_version", null)
                // The key has the same name:code form as the stored skipped value, for example
                // 1.2.0:130.
                val versionKey = "${job.versionName}:${job.versionCode}"
                if (skipped == versionKey) DismissedState.INSTANCE else AvailableState(job, null)
            } else {
                AvailableState(job, null)
            }
        } else if (isAutomatic) {
            DismissedState.INSTANCE
        } else {
            UpToDateState.INSTANCE
        }
    } else if (isAutomatic) {
        DismissedState.INSTANCE
    } else {
        // Falls back to the exception's class name, such as SocketTimeoutException, when there is
        // no message.
        ErrorState(error.message ?: error.javaClass.simpleName)
    }
}
