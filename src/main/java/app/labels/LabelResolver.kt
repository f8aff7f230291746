package app.labels

/**
 * The apps each platform is captured from: a platform key ("zhihu") to its host packages, the
 * official app first, then the clients whose captures are read the same way.
 */
object LabelResolver {
    private val hostApps: Map<String, List<String>> = linkedMapOf(
        "zhihu" to listOf("com.zhihu.android", "com.example.zhplus", "com.example.zhplus.lite"),
        "douban" to listOf("com.douban.frodo"),
        "twitter" to listOf("com.twitter.android"),
        "tieba" to listOf("com.baidu.tieba", "com.example.tieba.post", "com.huanchengfly.tieba.post"),
        "weibo" to listOf("com.sina.weibo", "com.weico.international"),
        "threads" to listOf("com.instagram.barcelona"),
        "reddit" to listOf("com.reddit.frontpage"),
        "coolapk" to listOf("com.coolapk.market"),
        "hupu" to listOf("com.hupu.games"),
        "xiaoheihe" to listOf("com.max.xiaoheihe"),
        "bluesky" to listOf("xyz.blueskyweb.app"),
        "nga" to listOf("gov.pianzong.androidnga"),
        "bilibili" to listOf("tv.danmaku.bili", "com.bilibili.app.in"),
        "netease" to listOf("com.netease.cloudmusic"),
    )

    /** A platform's name as the app shows it, and its host packages. */
    class Entry(val label: String, val packages: List<String>)

    private val names = mapOf(
        "zhihu" to "知乎", "douban" to "豆瓣", "twitter" to "X", "tieba" to "贴吧", "weibo" to "微博",
        "threads" to "Threads", "reddit" to "Reddit", "coolapk" to "酷安", "hupu" to "虎扑", "xiaoheihe" to "小黑盒",
        "bluesky" to "Bluesky", "nga" to "NGA", "bilibili" to "哔哩哔哩", "netease" to "网易云音乐",
    )

    /** Each platform key's entry. */
    val entries: Map<String, Entry> = hostApps.mapValues { (key, apps) -> Entry(names.getValue(key), apps) }

    /** Each host package's display name: its platform's. */
    val labels: Map<String, String> = entries.values.flatMap { entry -> entry.packages.map { it to entry.label } }.toMap()

    /** The official app's package for a platform key, or null for an unknown key. */
    fun resolve(platform: String): String? = hostApps[platform]?.first()

    /** The same as [resolve]: the package a record falls back to when its capture names none. */
    fun defaultHostApp(platform: String): String? = resolve(platform)

    /** The platform key whose apps include [hostApp], or null. */
    fun resolvePlatform(hostApp: String): String? =
        hostApps.entries.firstOrNull { hostApp in it.value }?.key

    /** A platform's display name. */
    class PlatformLabel(val label: String)

    /** Display names by platform key, in the order of [hostApps]. */
    val platforms: Map<String, PlatformLabel> = linkedMapOf(
        "zhihu" to "知乎", "douban" to "豆瓣", "twitter" to "X", "tieba" to "贴吧", "weibo" to "微博",
        "threads" to "Threads", "reddit" to "Reddit", "coolapk" to "酷安", "hupu" to "虎扑",
        "xiaoheihe" to "小黑盒", "bluesky" to "Bluesky", "nga" to "NGA", "bilibili" to "Bilibili",
        "netease" to "网易云音乐",
    ).mapValues { PlatformLabel(it.value) }

    /** The same names under each host app's package, for keys that name an app instead of a platform. */
    val fallbacks: Map<String, String> =
        hostApps.flatMap { (platform, apps) -> apps.map { it to platformName(platform) } }.toMap()

    private val typeLabels = mapOf(
        "question" to "问题", "answer" to "回答", "article" to "文章", "pin" to "想法", "topic" to "话题",
        "review" to "评论", "interest" to "短评", "note" to "日记", "subject" to "条目", "feed" to "动态",
        "lou" to "帖子", "floor" to "楼层", "tweet" to "推文", "status" to "微博", "thread" to "帖子",
        "post" to "帖子", "rating" to "点评", "feedArticle" to "图文", "video" to "视频", "opus" to "动态",
        "song" to "歌曲", "playlist" to "歌单", "album" to "专辑", "program" to "节目", "comment" to "评论",
    )

    /** The platform's name, or the key itself for an unknown platform. */
    fun platformName(platform: String): String = platforms[platform]?.label ?: platform

    /** The name of a record type; an unknown type shows as it is stored. */
    fun labelFor(platform: String, type: String): String = typeLabels[type] ?: type

    /** The name of a type given as a "platform:type" key or as a bare type. */
    fun typeLabel(platform: String, key: String): String = labelFor(platform, key.substringAfter(':'))

    /** Where a record with no host app of its own comes from: its platform's name. */
    fun sourceLabel(platform: String): String = platformName(platform)
}
