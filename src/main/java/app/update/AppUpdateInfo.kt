/*
 * Holds one newer release: its version, changelog, APK file name and both download URLs.
 */
package app.update

data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val changelog: String,
    val assetFileName: String,
    val proxyDownloadUrl: String,
    val directDownloadUrl: String,
)
