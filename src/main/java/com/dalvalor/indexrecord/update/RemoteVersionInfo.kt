package com.dalvalor.indexrecord.update

/**
 * version.json as UpdateChecker reads it with Gson. Every field has a default, so Gson builds it
 * through the no-argument constructor and a field the file leaves out keeps its default.
 */
data class RemoteVersionInfo(
    val versionName: String = "",
    val versionCode: Int = 0,
    val tag: String = "",
    val changelog: String = "",
    /** The release's asset file names; the APKs among them are matched against the device's ABIs. */
    val assets: List<String> = emptyList(),
    /** Where the assets lie: an asset's URL is this base, a slash and its name. */
    val downloadBaseUrl: String = "",
)
