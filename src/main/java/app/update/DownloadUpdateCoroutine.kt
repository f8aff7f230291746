/*
 * Downloads the chosen APK into an updates folder under the cache directory. During the download,
 * result carries AvailableState with the current progress. Both outcomes reset progress to null
 * before publishing either the file through fileState or a message through downloadError.
 */
package app.update

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * 在后台把 APK 下载到应用缓存目录，成功后把文件交给 installEvents，失败时写入 downloadError。
 */
suspend fun LocaleViewModel.downloadUpdateCoroutine(updateInfo: AppUpdateInfo) {
    // The UpdatePrefs flag selects the proxy URL; otherwise the direct URL is used.
    val url = if (UpdatePrefs.useGithubProxyFlow.value) updateInfo.proxyDownloadUrl else updateInfo.directDownloadUrl
    val updatesDir = File(getApplication<Application>().cacheDir, "updates")
    val cacheFile = File(updatesDir, updateInfo.assetFileName)
    // 在 IO 线程下载，进度写回状态
    val outcome = withContext(Dispatchers.IO) {
        runCatching {
            val baseDir = updatesDir.canonicalFile.toPath()
            val target = cacheFile.canonicalFile.toPath()
            // Canonical paths reject names that escape the folder, such as ../x.apk, and names
            // such as . that resolve to the folder itself.
            if (!target.startsWith(baseDir) || target == baseDir) {
                throw IOException("Invalid file name: ${updateInfo.assetFileName}")
            }
            // Progress is a percent, or -1 when the size is unknown.
            UpdateChecker.downloadApk(url, cacheFile) { progress ->
                result.value = AvailableState(updateInfo, progress)
            }
            cacheFile
        }
    }
    val error = outcome.exceptionOrNull()
    when {
        error == null -> {
            val file = outcome.getOrThrow()
            // Clearing progress before setting fileState leaves the update shown as available but
            // idle.
            result.value = AvailableState(updateInfo, null)
            fileState.value = file
        }
        else -> {
            result.value = AvailableState(updateInfo, null)
            downloadError.value = error.message ?: error.javaClass.simpleName
        }
    }
}
