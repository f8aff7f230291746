/*
 * Fetches a JSON version record and decides whether it is newer than the fixed current version. If
 * it is, builds an AppUpdateInfo with the best APK asset and its URLs. Asset choice follows ABI
 * order: with ABIs arm64-v8a then armeabi-v7a, app-arm64-v8a.apk wins over an earlier
 * app-armeabi-v7a.apk; otherwise a universal APK, then any APK, is taken. downloadApk then streams
 * that APK to disk with percent progress. Both calls block and throw IOException on failure, and
 * the callers here run them inside withContext(Dispatchers.IO).
 */
package app.update

import android.os.Build
import com.google.gson.Gson
import com.dalvalor.indexrecord.update.RemoteVersionInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateChecker {
    /**
     * Short timeouts suit the small version request; downloadClient allows longer reads for the
     * APK body.
     */
    private val client = OkHttpClient.Builder()
        .apply {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
        }.build()
    private val downloadClient = OkHttpClient.Builder()
        .apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
        }.build()
    private val gson = Gson()

    @Throws(IOException::class)
    fun fetchLatestVersion(): AppUpdateInfo? {
        val supportedAbis = Build.SUPPORTED_ABIS
        val request = Request.Builder().apply {
            // A system property can override the version URL.
            url(System.getProperty("indexrecord.update.url") ?: "https://updates.example/version.json")
            header("Accept", "application/json")
        }.build()
        // A non-2xx status becomes an IOException such as HTTP 404. The use block closes the
        // response on every path.
        val json = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty response body")
            body.string()
        }
        // Gson returns null for empty JSON, which is turned into an IOException here.
        val remote = gson.fromJson(json, RemoteVersionInfo::class.java)
            ?: throw IOException("Invalid version.json")
        // A blank versionName falls back to the tag, whose leading v compareVersion strips itself.
        val remoteVersionName = remote.versionName.ifBlank { remote.tag }
        val remoteVersionCode = remote.versionCode
        // A result of zero or below means the remote is not newer, so null signals no update.
        if (compareVersion(remoteVersionName, remoteVersionCode, "0.11.0", 129) <= 0) {
            return null
        }

        // Prefer an APK matching a supported ABI, then a universal one, then the first APK
        val assetFileName = remote.assets
            .filter { it.endsWith(".apk", ignoreCase = true) }
            .let { candidates ->
                supportedAbis.firstNotNullOfOrNull { abi ->
                    candidates.firstOrNull { it.contains(abi, ignoreCase = true) }
                }
                    ?: candidates.firstOrNull { it.contains("universal", ignoreCase = true) }
                    ?: candidates.firstOrNull()
            }

        // Joins the base URL, with its trailing slashes trimmed, to the asset name, so .../dl/ and
        // app.apk give .../dl/app.apk. With no APK asset or a blank base, the releases property or
        // the default page is used instead.
        val directDownloadUrl = assetFileName
            ?.takeIf { remote.downloadBaseUrl.isNotBlank() }
            ?.let { "${remote.downloadBaseUrl.trimEnd('/')}/$it" }
            ?: System.getProperty("indexrecord.update.releases")
            ?: "https://github.com/Xposed-Modules-Repo/com.example.updater/releases/latest"

        // The display name drops a leading v from the tag, so v1.3.0 becomes 1.3.0.
        val versionName = remote.versionName.ifBlank { remote.tag.removePrefix("v") }
        // Without an APK asset, the file name is built from versionName, as in
        // index-record-1.3.0.apk. The proxy URL is the proxy prefix followed by the whole direct
        // URL.
        return AppUpdateInfo(
            versionName = versionName,
            versionCode = remote.versionCode,
            changelog = remote.changelog,
            assetFileName = assetFileName ?: "index-record-$versionName.apk",
            proxyDownloadUrl = (System.getProperty("indexrecord.update.proxy") ?: "https://proxy.example/") + directDownloadUrl,
            directDownloadUrl = directDownloadUrl,
        )
    }

    /**
     * Writes to name.tmp beside the target and renames it only after the whole body is read, so
     * the target path receives only a completed download from this call.
     */
    @Throws(IOException::class)
    fun downloadApk(url: String, file: File, onProgress: (Int) -> Unit) {
        file.parentFile?.mkdirs()
        val tempFile = File(file.parentFile, "${file.name}.tmp")
        // Clears a leftover temp file from an earlier attempt before writing.
        tempFile.delete()
        val request = Request.Builder().apply {
            url(url)
        }.build()
        downloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty response body")
            val total = body.contentLength()
            var downloaded = 0L
            var lastPercent = -1
            // The first report is 0, or -1 when contentLength is unknown (-1); in the unknown
            // case, no percents follow.
            onProgress(if (total > 0) 0 else -1)
            body.byteStream().use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        if (total > 0) {
                            // Long arithmetic avoids overflow: 16,384 of 1,000,000 bytes gives 1.
                            // The clamp caps the value at 100 if more bytes arrive than announced,
                            // and only changed percents are reported.
                            val percent = (downloaded * 100 / total).toInt().coerceIn(0, 100)
                            if (percent != lastPercent) {
                                lastPercent = percent
                                onProgress(percent)
                            }
                        }
                    }
                }
            }
        }
        // The old file is removed first so the rename does not collide with it.
        if (file.exists()) file.delete()
        if (!tempFile.renameTo(file)) throw IOException("Failed to save APK")
    }

    /**
     * Returns negative, zero or positive, in the manner of compareTo.
     */
    private fun compareVersion(
        remoteName: String,
        remoteVersionCode: Int,
        currentVersionName: String,
        currentVersionCode: Int,
    ): Int {
        // Trims the name, drops a leading v or V and any suffix after '-', then reads the dotted
        // parts, treating non-numeric parts as 0. So v1.2.3-beta gives [1, 2, 3], and 1.x gives
        // [1, 0].
        fun parseVersionParts(version: String): List<Int> {
            val core = version.trim()
                .removePrefix("v")
                .removePrefix("V")
                .substringBefore('-')
            // An empty core gives no parts, which compares like all zeros.
            if (core.isEmpty()) return emptyList()
            return core.split('.')
                .map { part -> part.toIntOrNull() ?: 0 }
        }

        val remoteParts = parseVersionParts(remoteName)
        val currentParts = parseVersionParts(currentVersionName)
        // Missing parts count as 0, so 1.2 equals 1.2.0. Version codes decide only when every part
        // ties: 0.11.0 with code 130 beats 0.11.0 with code 129.
        for (index in 0 until maxOf(remoteParts.size, currentParts.size)) {
            val remotePart = remoteParts.getOrElse(index) { 0 }
            val currentPart = currentParts.getOrElse(index) { 0 }
            if (remotePart != currentPart) return remotePart.compareTo(currentPart)
        }
        return remoteVersionCode.compareTo(currentVersionCode)
    }
}
