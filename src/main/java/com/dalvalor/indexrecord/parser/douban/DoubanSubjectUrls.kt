package com.dalvalor.indexrecord.parser.douban

/**
 * Douban subject API URLs: a subject's detail (/api/v2/<type>/<id>) and its forum
 * (/api/v2/<type>/<id>/forum_topics), for the subject types the app opens as douban://douban.com/<type>/<id>.
 */
object DoubanSubjectUrls {
    private const val TYPES = "movie|book|music|game|tv|drama"
    private val DETAIL = Regex("^https?://[^/]*douban\\.com/api/v2/($TYPES)/(\\d+)/?$")
    private val FORUM = Regex("^https?://[^/]*douban\\.com/api/v2/($TYPES)/(\\d+)/forum_topics/?$")

    fun isDetail(cleanUrl: String): Boolean = DETAIL.matches(cleanUrl)

    fun isForum(cleanUrl: String): Boolean = FORUM.matches(cleanUrl)

    /** The subject type named in a detail or forum URL, or "" for any other URL. */
    fun subjectType(cleanUrl: String): String =
        (DETAIL.matchEntire(cleanUrl) ?: FORUM.matchEntire(cleanUrl))?.groupValues?.get(1).orEmpty()
}
