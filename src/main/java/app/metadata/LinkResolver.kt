/*
 * Builds a ResolvedSourceLink that opens the source of a stored record: either an app deep link
 * with a browser fallback, or a plain browser URL. resolveTarget picks a resolver from
 * record.platform. For comments, each resolver first tries a parent record on the same platform
 * that is not itself a comment, then falls back to metadata, the source URL, or the id. Ids are
 * stripped of a known prefix with removePrefix, and an unchanged string means the prefix was
 * absent. Each recursive call passes null as the parent, so at most one parent level is consulted.
 */
package app.metadata

import app.stats.JsonFieldReader.parseObject as parseJsonObject
import app.labels.LabelResolver
import com.google.gson.JsonObject
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.BilibiliTopic
import com.dalvalor.indexrecord.data.model.bilibiliTopic
import com.dalvalor.indexrecord.data.model.neteaseThread
import java.net.URI

internal object LinkResolver {
    /**
     * Matches a lowercase kind and a numeric id, e.g. "douban_movie_123" gives "movie" and "123";
     * underscores in the kind fail, so "douban_group_topic_5" does not match.
     */
    private val DOUBAN_APP_PATTERN = Regex("^douban_([a-z]+)_(\\d+)$")
    private val DOUBAN_CONTENT_PATTERN = Regex("^douban_(group_topic|forum_topic|review|note|status)_(\\d+)$")
    private val DOUBAN_COMMENTS_API_PATTERN = Regex("^https?://[^/]*douban\\.com/api/v2/(group/topic|review|note|forum_topic|status)/(\\d+)/comments/?")
    /**
     * Removes a trailing "/comment/<digits>" so that a comment's deep link points at the item it
     * belongs to.
     */
    private val COMMENT_SUFFIX_PATTERN = Regex("/comment/\\d+$")
    private val WEIBO_DETAIL_PATTERN = Regex("^https?://m\\.weibo\\.cn/detail/(\\d+)")
    private val ZHIHU_COMMENT_PATTERN = Regex("^https?://(?:api\\.zhihu\\.com|(?:www\\.)?zhihu\\.com/api/v4)/comment_v5/(answers|articles|pins|questions)/(\\d+)")
    /**
     * Source apps accepted as the launch target for weibo links; any other app falls back to
     * LabelResolver.
     */
    private val WEIBO_PACKAGES = setOf("com.sina.weibo", "com.weico.international")

    fun toDoubanAppUrl(id: String): String? {
        val result = DOUBAN_CONTENT_PATTERN.matchEntire(id) ?: return null
        val type = if (result.groupValues[1] == "group_topic") "group/topic" else result.groupValues[1]
        return "douban://douban.com/$type/${result.groupValues[2]}"
    }

    fun toDoubanWebUrl(appUrl: String?): String? {
        if (appUrl == null || !appUrl.startsWith("douban://douban.com/")) return null
        val path = appUrl.removePrefix("douban://douban.com/").substringBefore('?').trimEnd('/')
        if (path.isBlank()) return null
        val segments = path.split('/')
        // Any unlisted shape, such as the four-segment "movie/123/interest/7", goes through the
        // generic dispatch with the whole path kept.
        return when {
            segments.size == 2 && segments[0] in setOf("movie", "book", "music", "game", "tv", "drama") -> {
                "https://www.douban.com/doubanapp/dispatch/${segments[0]}/${segments[1]}"
            }
            segments.size == 3 && segments[0] == "group" && segments[1] == "topic" -> {
                "https://www.douban.com/group/topic/${segments[2]}/"
            }
            segments.size == 2 && segments[0] in setOf("review", "note") -> {
                "https://www.douban.com/${segments[0]}/${segments[1]}/"
            }
            segments.size == 2 && segments[0] == "forum_topic" -> {
                "https://www.douban.com/doubanapp/dispatch?uri=/forum_topic/${segments[1]}/"
            }
            segments.size == 2 && segments[0] == "status" -> {
                "https://www.douban.com/doubanapp/dispatch?uri=/status/${segments[1]}/"
            }
            else -> "https://www.douban.com/doubanapp/dispatch?uri=/$path"
        }
    }

    /**
     * A comment never uses its own sourceUrl. It takes its parent's link, or else an av URL when
     * its topic is a VIDEO.
     */
    fun getBilibiliUrl(record: RecordContent, parentRecord: RecordContent?): String? {
        if (record.recordType == "comment") {
            parentRecord?.takeIf { it.platform == "bilibili" && it.recordType != "comment" }?.let { getBilibiliUrl(it, null) }?.let { return it }
            record.bilibiliTopic()?.takeIf { it.type == BilibiliTopic.VIDEO }?.let { return "https://www.bilibili.com/video/av${it.oid}" }
            return null
        }
        // A source URL containing grpc.biliapi.net is skipped, so resolution falls through to the
        // id-based form.
        val sourceUrl = record.sourceUrl?.normalizeHttpUrl()?.takeIf { !it.contains("grpc.biliapi.net", ignoreCase = true) }
        if (sourceUrl != null) return sourceUrl
        if (record.recordType == "video") {
            // "bilibili_video_12" gives "12"; an id without the prefix is unchanged and rejected
            // by the first takeIf.
            val id = record.platformId.removePrefix("bilibili_video_").takeIf { it != record.platformId }?.takeIf { it.isNotBlank() }
            if (id != null) return "https://www.bilibili.com/video/av$id"
        }
        return null
    }

    fun getDoubanTarget(record: RecordContent, parentRecord: RecordContent?): ResolvedSourceLink? {
        val meta = parseJsonObject(record.extraMetadata)
        val label = LabelResolver.resolve("douban")
        if (record.recordType == "comment") {
            parentRecord?.takeIf { it.platform == "douban" && it.recordType != "comment" }?.let { getDoubanTarget(it, null) }?.let { return it }
            val appUrl = meta.getJsonString("app_scheme").takeIf { it.startsWith("douban://") }?.let { COMMENT_SUFFIX_PATTERN.replace(it, "").takeIf { value -> value.isNotBlank() } }
                ?: DOUBAN_COMMENTS_API_PATTERN.find(record.sourceUrl)?.groupValues?.let { "douban://douban.com/${it[1]}/${it[2]}" }
                ?: toDoubanAppUrl(record.parentId)
            val webUrl = toDoubanWebUrl(appUrl)
            return appUrl?.let { ResolvedSourceLink(it, LinkType.APP_SCHEME, label, webUrl) }
        }
        val appUrl = meta.getJsonString("app_scheme")
            .takeIf { it.startsWith("douban://") }
            ?: (if (record.recordType == "interest") {
                val subId = record.platformId.removePrefix("douban_interest_").takeIf { it != record.platformId && it.isNotBlank() }
                val sType = meta.getJsonString("subject_type").takeIf { it.isNotBlank() }
                val sId = meta.getJsonString("subject_id").takeIf { it.isNotBlank() }
                if (subId != null && sType != null && sId != null) "douban://douban.com/$sType/$sId/interest/$subId" else null
            } else if (record.recordType == "subject") {
                DOUBAN_APP_PATTERN.matchEntire(record.platformId)?.groupValues?.let { "douban://douban.com/${it[1]}/${it[2]}" }
            } else {
                toDoubanAppUrl(record.platformId)
            })
            ?: parentRecord?.takeIf { record.recordType == "interest" && it.platform == "douban" && it.recordType != "comment" }?.let { return getDoubanTarget(it, null) }
        // The browser URL comes from web_url metadata, then the URL derived from the app link,
        // then the source URL unless it points at frodo.douban.com.
        val browserUrl = meta.getJsonString("web_url").normalizeHttpUrl()
            ?: toDoubanWebUrl(appUrl)
            ?: record.sourceUrl?.normalizeHttpUrl()?.takeIf { !it.contains("frodo.douban.com") }
        return when {
            appUrl != null -> ResolvedSourceLink(appUrl, LinkType.APP_SCHEME, label, browserUrl)
            // A browser-only result carries no label, unlike the deep-link result.
            browserUrl != null -> ResolvedSourceLink(browserUrl, LinkType.BROWSER, null, null)
            else -> null
        }
    }

    /**
     * A record's own valid source URL wins first, even for a comment, before the parent is
     * consulted.
     */
    fun getGenericTarget(record: RecordContent, parentRecord: RecordContent?): ResolvedSourceLink? {
        record.sourceUrl?.normalizeHttpUrl()?.let {
            return ResolvedSourceLink(it, LinkType.BROWSER, null, null)
        }
        if (record.recordType == "comment" && parentRecord?.platform == record.platform) {
            parentRecord?.takeIf { it.recordType != "comment" }?.let { getGenericTarget(it, null) }?.let { return it }
        }
        val meta = parseJsonObject(record.extraMetadata)
        val fallback = when (record.platform) {
            "reddit" -> meta.getJsonString("post_id").removePrefix("reddit_post_").takeIf { it.isNotBlank() }?.let { "https://www.reddit.com/comments/$it/" }
            "twitter" -> record.platformId.removePrefix("twitter_tweet_").removePrefix("twitter_comment_").takeIf { it != record.platformId && it.isNotBlank() }?.let { "https://x.com/i/status/$it" }
            "xiaoheihe" -> meta.getJsonString("link_id").takeIf { it.isNotBlank() }?.let { "https://api.xiaoheihe.cn/bbs/app/link/web/view?link_id=$it" }
            "nga" -> meta.getJsonString("tid").takeIf { it.isNotBlank() }?.let { "https://ngabbs.com/read.php?tid=$it" }
            "hupu" -> meta.getJsonString("tid").takeIf { it.isNotBlank() }?.let { "https://bbs.hupu.com/$it.html" }
            "netease" -> record.neteaseThread()?.sourceUrl?.normalizeHttpUrl()
            else -> null
        }
        return fallback?.let { ResolvedSourceLink(it, LinkType.BROWSER, null, null) }
    }

    fun resolveTarget(record: RecordContent, parentRecord: RecordContent?): ResolvedSourceLink? {
        val target = when (record.platform) {
            "bilibili" -> getBilibiliUrl(record, parentRecord)?.let { ResolvedSourceLink(it, LinkType.BROWSER, null, null) }
            "douban" -> getDoubanTarget(record, parentRecord)
            "weibo" -> getWeiboTarget(record, parentRecord)
            "zhihu" -> getZhihuUrl(record, parentRecord)?.let { ResolvedSourceLink(it, LinkType.BROWSER, null, null) }
            else -> getGenericTarget(record, parentRecord)
        }
        if (target != null) return target
        // Used when the platform resolver gives nothing: a comment with a same-platform,
        // non-comment parent resolves as that parent.
        return if (record.recordType == "comment" && parentRecord != null && parentRecord.platform == record.platform && parentRecord.recordType != "comment") {
            resolveTarget(parentRecord, null)
        } else {
            null
        }
    }

    fun getWeiboTarget(record: RecordContent, parentRecord: RecordContent?): ResolvedSourceLink? {
        val meta = parseJsonObject(record.extraMetadata)
        // The launch package is the record's own source app when it is one of WEIBO_PACKAGES;
        // otherwise it is the label resolved for "weibo".
        val packageName = record.sourceApp?.takeIf { it in WEIBO_PACKAGES } ?: LabelResolver.resolve("weibo")
        if (record.recordType == "comment") {
            // Unlike the other resolvers, only a parent with recordType "status" is used here.
            parentRecord?.takeIf { it.platform == "weibo" && it.recordType == "status" }?.let { return getWeiboTarget(it, null) }
            // The status id comes from status_id metadata, then an m.weibo.cn detail source URL,
            // then a "weibo_status_" parentId.
            val statusId = meta.getJsonString("status_id").takeIf { it.isNotBlank() }
                ?: WEIBO_DETAIL_PATTERN.find(record.sourceUrl)?.groupValues?.getOrNull(1)
                ?: record.parentId.removePrefix("weibo_status_").takeIf { it != record.parentId && it.isNotBlank() }
            if (statusId != null && statusId.isNotBlank()) {
                // The status id fills both mblogid and id. The browser fallback is the source URL,
                // or else the m.weibo.cn detail page for that id.
                return ResolvedSourceLink(
                    "sinaweibo://detail/?mblogid=$statusId&id=$statusId",
                    LinkType.APP_SCHEME,
                    packageName,
                    record.sourceUrl?.normalizeHttpUrl() ?: "https://m.weibo.cn/detail/$statusId"
                )
            }
            // Without a status id, only a valid source URL can give a link, and then only a
            // browser link.
            return record.sourceUrl?.normalizeHttpUrl()?.let { ResolvedSourceLink(it, LinkType.BROWSER, null, null) }
        }
        val statusId = record.platformId.removePrefix("weibo_status_").takeIf { it != record.platformId && it.isNotBlank() }
        // Metadata deep links are kept when they use either app scheme; otherwise one is built
        // from the "weibo_status_" id.
        var appUrl = meta.getJsonString("app_scheme")
            .takeIf { it.startsWith("sinaweibo://") || it.startsWith("weibointernational://") }
            ?: statusId?.let { "sinaweibo://detail/?mblogid=$it&id=$it" }
        val browserUrl = record.sourceUrl?.normalizeHttpUrl() ?: statusId?.let { "https://m.weibo.cn/detail/$it" }
        return when {
            appUrl != null -> ResolvedSourceLink(appUrl, LinkType.APP_SCHEME, packageName, browserUrl)
            browserUrl != null -> ResolvedSourceLink(browserUrl, LinkType.BROWSER, null, null)
            else -> null
        }
    }

    fun getZhihuUrl(record: RecordContent, parentRecord: RecordContent?): String? {
        val meta = parseJsonObject(record.extraMetadata)
        if (record.recordType == "comment") {
            parentRecord?.takeIf { it.platform == "zhihu" && it.recordType != "comment" }?.let { getZhihuUrl(it, null) }?.let { return it }
            ZHIHU_COMMENT_PATTERN.find(record.sourceUrl)?.let { match ->
                val type = match.groupValues[1]
                val id = match.groupValues[2]
                return when (type) {
                    "questions" -> "https://www.zhihu.com/question/$id"
                    "articles" -> "https://zhuanlan.zhihu.com/p/$id"
                    "answers" -> "https://www.zhihu.com/answer/$id"
                    "pins" -> "https://www.zhihu.com/pin/$id"
                    else -> null
                }
            }
            return getZhihuUrlFromId(record.parentId)
        }
        record.sourceUrl?.normalizeHttpUrl()?.let { url ->
            // Only public web pages are used as is; API and in-app views are rebuilt from ids.
            val isWebSource = runCatching {
                val uri = URI(url)
                val host = (uri.host ?: "").lowercase()
                val path = uri.path.orEmpty()
                (host == "zhihu.com" || host == "www.zhihu.com" || host == "zhuanlan.zhihu.com") &&
                    !path.startsWith("/api/") &&
                    !path.startsWith("/appview/")
            }.getOrDefault(false)
            if (isWebSource) return url
        }
        // "zhihu_answer_5" with question_id "3" gives ".../question/3/answer/5", and without a
        // question id it gives ".../answer/5". An answer id without the prefix returns null from
        // the function.
        return if (record.recordType == "answer") {
            val answerId = record.platformId.removePrefix("zhihu_answer_").takeIf { it != record.platformId && it.isNotBlank() }
                ?: return null
            val questionId = meta.getJsonString("question_id").takeIf { it.isNotBlank() }
                ?: record.parentId.removePrefix("zhihu_question_").takeIf { it != record.parentId && it.isNotBlank() }
            questionId?.let { "https://www.zhihu.com/question/$it/answer/$answerId" } ?: "https://www.zhihu.com/answer/$answerId"
        } else {
            getZhihuUrlFromId(record.platformId)
        }
    }

    // Trimmed string value of the member, or an empty string when it is missing or not a JSON string.
    private fun JsonObject.getJsonString(name: String): String {
        val element = get(name)
        val value = if (element?.isJsonPrimitive == true && element.asJsonPrimitive.isString) element.asString else null
        return value?.trim().orEmpty()
    }

    // Returns the trimmed value if it is an http(s) URL with a host, otherwise null.
    private fun String?.normalizeHttpUrl(): String? {
        val value = this?.trim().orEmpty()
        if (value.isEmpty()) return null
        return runCatching {
            val uri = URI(value)
            val scheme = uri.scheme?.lowercase()
            if (scheme in setOf("http", "https") && !uri.host.isNullOrBlank()) value else null
        }.getOrNull()
    }

    /**
     * Handles four id prefixes; an empty remainder after the prefix, or any other prefix, gives
     * null.
     */
    private fun getZhihuUrlFromId(platformId: String): String? {
        return when {
            platformId.startsWith("zhihu_question_") -> platformId.removePrefix("zhihu_question_").takeIf { it.isNotBlank() }?.let { "https://www.zhihu.com/question/$it" }
            platformId.startsWith("zhihu_answer_") -> platformId.removePrefix("zhihu_answer_").takeIf { it.isNotBlank() }?.let { "https://www.zhihu.com/answer/$it" }
            platformId.startsWith("zhihu_article_") -> platformId.removePrefix("zhihu_article_").takeIf { it.isNotBlank() }?.let { "https://zhuanlan.zhihu.com/p/$it" }
            platformId.startsWith("zhihu_pin_") -> platformId.removePrefix("zhihu_pin_").takeIf { it.isNotBlank() }?.let { "https://www.zhihu.com/pin/$it" }
            else -> null
        }
    }
}
