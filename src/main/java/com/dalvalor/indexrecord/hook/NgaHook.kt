package com.dalvalor.indexrecord.hook

import java.net.URI

/**
 * The app side of the NGA capture hook (the hook itself runs inside the NGA app): which URLs it
 * captures, as the parser checks them for captures from other apps.
 */
object NgaHook {
    private val HOSTS = listOf("ngabbs.com", "nga.cn", "nga.178.com", "ngacn.cc")

    /** True for an http(s) URL on an NGA forum host or one of its subdomains. */
    fun isTargetUrl(url: String): Boolean {
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        val host = uri.host?.lowercase() ?: return false
        return uri.scheme in setOf("http", "https") && HOSTS.any { host == it || host.endsWith(".$it") }
    }
}
