package com.dalvalor.indexrecord.hook

import java.net.URI

/**
 * The app side of the NetEase Cloud Music capture hook (the hook itself runs inside that app):
 * which URLs it captures.
 */
object NeteaseCloudMusicHook {
    /** True for an API call (/api/ or /eapi/) on music.163.com or one of its subdomains. */
    fun isTargetUrl(url: String): Boolean {
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        val host = uri.host?.lowercase() ?: return false
        val path = uri.path.orEmpty()
        return (host == "music.163.com" || host.endsWith(".music.163.com")) &&
            (path.startsWith("/api/") || path.startsWith("/eapi/"))
    }
}
