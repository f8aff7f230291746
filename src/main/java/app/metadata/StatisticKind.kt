package app.metadata

/** The kinds of count and fact a record's statistics row shows, each with its default label. */
enum class StatisticKind(val label: String) {
    LIKE("点赞"),
    DISLIKE("踩"),
    REPLY("回复"),
    REPOST("转发"),
    QUOTE("引用"),
    SHARE("分享"),
    BOOKMARK("书签"),
    FAVORITE("收藏"),
    COIN("投币"),
    BATTERY("电池"),
    VIEW("浏览"),
    DANMAKU("弹幕"),
    LOCATION("IP 属地"),
}

typealias StatKind = StatisticKind
