/*
 * Defines the platform and content-type keys for records and turns them into display names,
 * platform ids, source labels, chip colours and a sort order. A key is either a bare type such as
 * "note" or a compound "platform:type" built by toKey. displayName, platformOf and the sort
 * comparator split compound keys at the first colon and tie known bare types to one fixed
 * platform. Text labels come from LabelResolver and colours from ColorPicker, so this object keeps
 * no state beyond its constant maps. The insertion order of recordTypesByPlatform and
 * commentTypesByPlatform sets the order in which keys sort.
 */
package app.metadata

import app.labels.LabelResolver
import app.palette.CardColors
import app.palette.ColorPicker
import com.dalvalor.indexrecord.data.model.UniversalRecord

/**
 * 记录来源平台/类型常量。
 *
 * 集中定义所有支持的平台、类型映射，以及它们到显示名称和中文标签的转换。
 */
object RecordSources {

    // ===== 平台 key 常量 =====
    const val PLATFORM_ZHIHU = "zhihu"
    const val PLATFORM_DOUBAN = "douban"
    const val PLATFORM_TIEBA = "tieba"
    const val PLATFORM_TWITTER = "twitter"
    const val PLATFORM_WEIBO = "weibo"
    const val PLATFORM_THREADS = "threads"
    const val PLATFORM_REDDIT = "reddit"
    const val PLATFORM_COOLAPK = "coolapk"
    const val PLATFORM_HUPU = "hupu"
    const val PLATFORM_XIAOHEIHE = "xiaoheihe"
    const val PLATFORM_BLUESKY = "bluesky"
    const val PLATFORM_NGA = "nga"
    const val PLATFORM_BILIBILI = "bilibili"
    const val PLATFORM_NETEASE = "netease"

    // ===== 类型 key 常量 =====
    const val TOPIC = "topic"
    /**
     * Several type keys belong to more than one platform: post to five, and question, answer and
     * feed to two each. A bare type key therefore does not identify its platform by itself.
     */
    const val PIN = "pin"
    const val ARTICLE = "article"
    const val QUESTION = "question"
    const val ANSWER = "answer"
    const val REVIEW = "review"
    const val INTEREST = "interest"
    const val NOTE = "note"
    const val SUBJECT = "subject"
    const val FEED = "feed"
    const val LOU = "lou"
    const val FLOOR = "floor"
    const val TWEET = "tweet"
    const val STATUS = "status"
    const val THREAD = "thread"
    const val POST = "post"
    const val RATING = "rating"
    const val FEED_ARTICLE = "feedArticle"
    const val VIDEO = "video"
    const val OPUS = "opus"
    const val SONG = "song"
    const val PLAYLIST = "playlist"
    const val ALBUM = "album"
    const val PROGRAM = "program"
    const val COMMENT = "comment"

    /** 各平台对应的内容类型映射 */
    val recordTypesByPlatform: Map<String, List<String>> = mapOf(
        PLATFORM_ZHIHU to listOf(QUESTION, ANSWER, ARTICLE, PIN),
        PLATFORM_DOUBAN to listOf(TOPIC, REVIEW, INTEREST, SUBJECT, FEED, NOTE),
        PLATFORM_TIEBA to listOf(LOU),
        PLATFORM_TWITTER to listOf(TWEET),
        PLATFORM_WEIBO to listOf(STATUS),
        PLATFORM_THREADS to listOf(THREAD),
        PLATFORM_REDDIT to listOf(POST),
        PLATFORM_COOLAPK to listOf(FEED, RATING, FEED_ARTICLE, QUESTION, ANSWER),
        PLATFORM_HUPU to listOf(POST),
        PLATFORM_XIAOHEIHE to listOf(POST),
        PLATFORM_BLUESKY to listOf(POST),
        PLATFORM_NGA to listOf(POST),
        PLATFORM_BILIBILI to listOf(VIDEO, OPUS),
        PLATFORM_NETEASE to listOf(SONG, PLAYLIST, ALBUM, PROGRAM)
    )

    /** 各平台对应的评论类型映射 */
    val commentTypesByPlatform: Map<String, List<String>> = mapOf(
        PLATFORM_ZHIHU to listOf(COMMENT),
        PLATFORM_DOUBAN to listOf(COMMENT),
        PLATFORM_TIEBA to listOf(FLOOR, COMMENT),
        PLATFORM_TWITTER to listOf(COMMENT),
        PLATFORM_WEIBO to listOf(COMMENT),
        PLATFORM_THREADS to listOf(COMMENT),
        PLATFORM_REDDIT to listOf(COMMENT),
        PLATFORM_COOLAPK to listOf(COMMENT),
        PLATFORM_HUPU to listOf(COMMENT),
        PLATFORM_XIAOHEIHE to listOf(COMMENT),
        PLATFORM_BLUESKY to listOf(COMMENT),
        PLATFORM_NGA to listOf(COMMENT),
        PLATFORM_BILIBILI to listOf(COMMENT),
        PLATFORM_NETEASE to listOf(COMMENT)
    )

    /**
     * Builds the compound key that the methods below split at the first colon; for example
     * toKey("douban", "note") gives "douban:note". Platform values are expected to contain no ':',
     * since everything before the first colon is read as the platform.
     */
    fun toKey(platform: String, type: String): String = "$platform:$type"
    /**
     * Returns a platform name followed by a type label. Bare keys are matched against the type
     * constants and get one fixed platform prefix. Any other bare key, including "comment", goes
     * to LabelResolver with an empty platform. Compound keys are split, and both halves are
     * resolved separately.
     */
    fun displayName(key: String): String {
        // 不含平台前缀的 key 按类型推断平台
        if (!key.contains(':')) return when (key) {
            // Each bare type maps to a single platform here, even when the type is listed under
            // two platforms. Bare "question" and "answer" are therefore always labelled for
            // PLATFORM_ZHIHU.
            QUESTION -> "知乎" + LabelResolver.labelFor(PLATFORM_ZHIHU, QUESTION)
            ANSWER -> "知乎" + LabelResolver.labelFor(PLATFORM_ZHIHU, ANSWER)
            ARTICLE -> "知乎" + LabelResolver.labelFor(PLATFORM_ZHIHU, ARTICLE)
            PIN -> "知乎" + LabelResolver.labelFor(PLATFORM_ZHIHU, PIN)
            TOPIC -> "豆瓣" + LabelResolver.labelFor(PLATFORM_DOUBAN, TOPIC)
            INTEREST -> "豆瓣" + LabelResolver.labelFor(PLATFORM_DOUBAN, INTEREST)
            SUBJECT -> "豆瓣" + LabelResolver.labelFor(PLATFORM_DOUBAN, SUBJECT)
            // Bare "feed" is labelled for the coolapk platform, the same choice platformOf makes,
            // even though douban also lists feed.
            FEED -> "酷安" + LabelResolver.labelFor(PLATFORM_COOLAPK, FEED)
            REVIEW -> "豆瓣" + LabelResolver.labelFor(PLATFORM_DOUBAN, REVIEW)
            RATING -> "酷安" + LabelResolver.labelFor(PLATFORM_COOLAPK, RATING)
            FEED_ARTICLE -> "酷安" + LabelResolver.labelFor(PLATFORM_COOLAPK, FEED_ARTICLE)
            NOTE -> "豆瓣" + LabelResolver.labelFor(PLATFORM_DOUBAN, NOTE)
            LOU -> "贴吧" + LabelResolver.labelFor(PLATFORM_TIEBA, LOU)
            FLOOR -> "贴吧" + LabelResolver.labelFor(PLATFORM_TIEBA, FLOOR)
            STATUS -> "微博" + LabelResolver.labelFor(PLATFORM_WEIBO, STATUS)
            // These three bare types return fixed strings without calling LabelResolver. Bare
            // "post" always gets the reddit text, even though four other platforms also use post.
            TWEET -> "X 推文"
            POST -> "Reddit 帖子"
            THREAD -> "Threads 帖子"
            VIDEO -> "Bilibili" + LabelResolver.labelFor(PLATFORM_BILIBILI, VIDEO)
            OPUS -> "Bilibili" + LabelResolver.labelFor(PLATFORM_BILIBILI, OPUS)
            SONG -> "网易云音乐" + LabelResolver.labelFor(PLATFORM_NETEASE, SONG)
            PLAYLIST -> "网易云音乐" + LabelResolver.labelFor(PLATFORM_NETEASE, PLAYLIST)
            ALBUM -> "网易云音乐" + LabelResolver.labelFor(PLATFORM_NETEASE, ALBUM)
            PROGRAM -> "网易云音乐" + LabelResolver.labelFor(PLATFORM_NETEASE, PROGRAM)
            else -> LabelResolver.labelFor("", key)
        }
        // Splits at the first colon, so "tieba:floor" gives "tieba" and "floor", while "a:b:c"
        // gives "a" and "b:c". The key-valued fallback of substringAfter is never reached, because
        // the early return guarantees a colon.
        val platform = key.substringBefore(':')
        val type = key.substringAfter(':', key)
        // The twitter platform is shown as the literal "X" and does not go through
        // LabelResolver.platformName.
        val platformName = if (platform == "twitter") "X" else LabelResolver.platformName(platform)
        val typeLabel = when {
            // Only the threads thread and comment labels are fixed here; every other pair,
            // including other threads types, is resolved by LabelResolver.labelFor.
            platform == "threads" && type == "thread" -> "帖子"
            platform == "threads" && type == "comment" -> "回复"
            else -> LabelResolver.labelFor(platform, type)
        }
        // The two parts are joined with no separator, as in the bare-key branch.
        return platformName + typeLabel
    }

    /**
     * For compound keys this is the text before the first colon. Known bare types map to the same
     * platform displayName uses, for example "feed" to "coolapk". Anything else returns the key
     * unchanged, so "comment" yields "comment".
     */
    fun platformOf(key: String): String =
        if (key.contains(':')) key.substringBefore(':') else when (key) {
            QUESTION, ANSWER, ARTICLE, PIN -> "zhihu"
            TOPIC, INTEREST, SUBJECT, REVIEW, NOTE -> "douban"
            FEED, RATING, FEED_ARTICLE -> "coolapk"
            LOU, FLOOR -> "tieba"
            TWEET -> "twitter"
            STATUS -> "weibo"
            POST -> "reddit"
            THREAD -> "threads"
            VIDEO, OPUS -> "bilibili"
            SONG, PLAYLIST, ALBUM, PROGRAM -> "netease"
            else -> key
        }

    /**
     * 记录在展示层使用的来源名称。
     *
     * sourceApp 为空或空白时回退到平台的来源标签。
     */
    fun UniversalRecord.sourceOf(): String =
        sourceApp?.takeUnless { it.isBlank() }
            ?: LabelResolver.sourceLabel(platform)

    /** Chip colours of a platform, for the filter chips. */
    fun cardColors(platform: String, isDark: Boolean): CardColors = ColorPicker.cardColors(platform, isDark)

    /**
     * Orders "platform:type" keys by platform, then by type, each in the order of
     * [recordTypesByPlatform] and [commentTypesByPlatform]; unknown ones go last, by name.
     */
    fun recordTypeSortComparator(): Comparator<String> {
        // Platform rank follows the key order of recordTypesByPlatform, which mapOf keeps in
        // insertion order: zhihu ranks 0, douban 1 and netease 13.
        val platforms = recordTypesByPlatform.keys.toList()
        // indexOf returns -1 for a value that is not listed. Mapping -1 to Int.MAX_VALUE places
        // unknown platforms and types after all known ones.
        fun rank(list: List<String>, value: String) = list.indexOf(value).let { if (it < 0) Int.MAX_VALUE else it }
        // Keys are compared by platform rank, then type rank, then the whole string. The last step
        // breaks ties such as "douban:note" and bare "note", which both rank (1, 5), and sorts
        // unknown keys alphabetically.
        return compareBy<String>(
            { rank(platforms, platformOf(it)) },
            { key ->
                val platform = platformOf(key)
                // A type is ranked within that platform's record types followed by its comment
                // types; for example "tieba:comment" sits at index 2 of [lou, floor, comment]. For
                // a bare key, substringAfter returns the whole key, so "note" ranks as douban's
                // note. An unknown platform gives an empty list and therefore Int.MAX_VALUE.
                rank(recordTypesByPlatform[platform].orEmpty() + commentTypesByPlatform[platform].orEmpty(), key.substringAfter(':'))
            },
        ).thenBy { it }
    }
}
