/*
 * Flattens a post's JSON metadata into an ordered map from key paths to Chinese display text, and
 * supplies Chinese labels for field names and content formats. parseFields accepts only input that
 * is exactly one JSON object, then hands it to flattenInto. flattenInto walks objects in sorted
 * key order and arrays in index order, adding one entry per leaf, empty object, empty list or
 * null. How a leaf is shown depends on its nearest field key and on the site: booleans become 是/否,
 * content_format gets a label, and known time fields are reformatted in the caller's zone.
 */
package app.metadata

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Holds no mutable state, only the fixed lookup tables and pure formatting functions.
 */
internal object PostFieldParser {
    /**
     * Keys whose integer values count seconds since the epoch, but only when the site is "zhihu";
     * on other sites these keys are passed through unchanged.
     */
    val epochSecondKeys = setOf(
        "created",
        "updated",
        "created_time",
        "updated_time",
        "createdTime",
        "updatedTime"
    )

    /**
     * Keys whose values are parsed as ISO-8601 instants via Instant.parse on any site, unless the
     * seconds or millis rules below claim them first.
     */
    val isoTimeKeys = setOf(
        "created_at",
        "updated_at",
        "edited_at",
        "createdAt",
        "updatedAt",
        "editedAt"
    )

    /**
     * Maps raw JSON key names to Chinese display labels; several spellings share one label, such
     * as created, createdTime and created_at_ms all mapping to 创建时间. Paths built by flattenInto
     * keep the raw keys, and a label is applied only through publicKey.
     */
    val fieldLabels = mapOf(
        "title" to "标题",
        "name" to "名称",
        "id" to "标识",
        "url" to "链接",
        "text" to "文本",
        "created" to "创建时间",
        "created_time" to "创建时间",
        "createdTime" to "创建时间",
        "created_at" to "创建时间",
        "createdAt" to "创建时间",
        "created_at_ms" to "创建时间",
        "updated" to "编辑时间",
        "updated_time" to "编辑时间",
        "updatedTime" to "编辑时间",
        "updated_at" to "编辑时间",
        "updatedAt" to "编辑时间",
        "updated_at_ms" to "编辑时间",
        "edited_at" to "编辑时间",
        "editedAt" to "编辑时间",
        "edited_at_ms" to "编辑时间",
        "create_time_text" to "发布时间",
        "update_time_text" to "编辑时间",
        "excerpt" to "摘要",
        "intro" to "简介",
        "card_subtitle" to "副标题",
        "author" to "作者",
        "author_headline" to "作者简介",
        "author_intro" to "作者介绍",
        "author_level" to "作者等级",
        "author_flair" to "作者标签",
        "username" to "用户名",
        "screen_name" to "用户名",
        "portrait" to "头像标识",
        "avatar_url" to "头像链接",
        "headline" to "简介",
        "ip_info" to "IP 属地",
        "ip_address" to "IP 属地",
        "region_name" to "地区",
        "title_image" to "标题图片",
        "cover_url" to "封面链接",
        "source" to "发布来源",
        "voteup_count" to "赞同数",
        "like_count" to "点赞数",
        "likeCount" to "点赞数",
        "agree_count" to "赞同数",
        "vote_count" to "投票数",
        "useful_count" to "有用数",
        "link_award_num" to "点赞数",
        "comment_count" to "评论数",
        "commentCount" to "评论数",
        "comment_num" to "评论数",
        "reply_count" to "回复数",
        "child_comment_count" to "子评论数",
        "child_count" to "子回复数",
        "thread_reply_count" to "帖子回复数",
        "favlists_count" to "收藏数",
        "favour_count" to "收藏数",
        "bookmark_count" to "书签数",
        "bookmarkCount" to "书签数",
        "battery_count" to "充电数",
        "retweet_count" to "转发数",
        "repost_count" to "转发数",
        "repostCount" to "转发数",
        "reshares_count" to "转发数",
        "views_count" to "浏览数",
        "view_count" to "浏览数",
        "viewCount" to "浏览数",
        "quote_count" to "引用数",
        "reshare_count" to "分享数",
        "share_count" to "分享数",
        "dislike_count" to "反对数",
        "follower_count" to "关注者数",
        "answer_count" to "回答数",
        "collapsed_answer_count" to "折叠回答数",
        "score" to "净投票分",
        "is_score_hidden" to "隐藏分数",
        "question_id" to "问题标识",
        "subject_id" to "条目标识",
        "subject_title" to "条目标题",
        "subject_type" to "条目类型",
        "topic_id" to "话题标识",
        "review_id" to "长评标识",
        "status_id" to "动态标识",
        "note_id" to "日记标识",
        "group_name" to "小组名称",
        "group_id" to "小组标识",
        "topics" to "话题",
        "tags" to "标签",
        "thread_id" to "帖子标识",
        "thread_title" to "帖子标题",
        "post_id" to "帖子标识",
        "forum_name" to "贴吧名称",
        "forum_id" to "贴吧标识",
        "floor" to "楼层",
        "sub_floor" to "楼中楼层",
        "floor_post_id" to "所属楼层标识",
        "reply_to_name" to "回复对象",
        "reply_to_id" to "回复对象标识",
        "reply_to_post_id" to "回复帖子标识",
        "parent_comment_id" to "父评论标识",
        "ref_comment_id" to "引用评论标识",
        "tweet_id" to "推文标识",
        "conversation_id" to "会话标识",
        "in_reply_to_status_id" to "回复推文标识",
        "in_reply_to_screen_name" to "回复用户名",
        "is_quote" to "引用推文",
        "quoted_status_id" to "引用推文标识",
        "is_retweet" to "转发推文",
        "retweeted_status_id" to "原推文标识",
        "root_post_id" to "根帖子标识",
        "quoted_post_id" to "引用帖子标识",
        "reposted_post_id" to "转发帖子标识",
        "reply_level" to "回复层级",
        "subreddit" to "社区",
        "subreddit_id" to "社区标识",
        "flair" to "帖子标签",
        "fullname" to "完整标识",
        "parent_fullname" to "父级完整标识",
        "crosspost_count" to "跨社区转发数",
        "crosspost_root_id" to "跨社区原帖标识",
        "is_nsfw" to "成人内容",
        "is_spoiler" to "剧透内容",
        "is_archived" to "已归档",
        "is_locked" to "已锁定",
        "is_stickied" to "已置顶",
        "is_self_post" to "文字帖子",
        "is_removed" to "已移除",
        "is_admin_takedown" to "管理员移除",
        "is_op" to "原帖作者",
        "comments_has_next_page" to "评论还有下一页",
        "comment_sort" to "评论排序",
        "depth" to "层级",
        "poll" to "投票",
        "awardings" to "奖励",
        "richtext_media" to "富文本媒体",
        "tombstone" to "移除说明",
        "distinguished_as" to "身份标记",
        "removed_by_category" to "移除类别",
        "comment_more" to "更多评论",
        "content_format" to "正文格式",
        "body_source" to "正文来源",
        "body_complete" to "正文完整",
        "body_length" to "正文长度",
        "media_complete" to "媒体完整",
        "media_markdown" to "媒体内容",
        "comment_forest_count" to "评论树数量",
        "capture_url" to "捕获链接",
        "is_preview" to "预览内容",
        "page" to "页码",
        "parse_mode" to "解析方式",
        "full_text" to "全文",
        "status" to "状态",
        "original_title" to "原名",
        "year" to "年份",
        "header_bg_color" to "背景色",
        "rating_value" to "评分",
        "rating_stars" to "评分星数",
        "star_count" to "星数",
        "rating_count" to "评分人数",
        "rating_max" to "评分满分",
        "genres" to "类型",
        "countries" to "国家或地区",
        "languages" to "语言",
        "durations" to "时长",
        "pubdate" to "发行日期",
        "episodes_count" to "集数",
        "directors" to "导演",
        "actors" to "演员",
        "writers" to "编剧",
        "translator" to "译者",
        "press" to "出版社",
        "pages" to "页数",
        "price" to "定价",
        "binding" to "装帧",
        "isbn13" to "ISBN",
        "catalog" to "目录",
        "developers" to "开发商",
        "publishers" to "发行商",
        "platforms" to "平台",
        "release_date" to "发行日期",
        "singer" to "歌手",
        "discs" to "唱片数",
        "honor_infos" to "获奖信息"
    )

    /** The label of one field name of a metadata path; a name with no label is shown as written. */
    fun publicKey(key: String): String = fieldLabels[key] ?: key

    /**
     * Gives a readable name for known content_format values; any other value, including an
     * unexpected casing, is returned unchanged.
     */
    fun contentFormatLabel(value: String): String =
        when (value) {
            "markdown" -> "Markdown"
            "markdown_math" -> "Markdown（含公式）"
            "html" -> "HTML 富文本"
            "plain_text" -> "纯文本"
            else -> value
        }

    /**
     * Returns an empty map for blank input, a single status entry for invalid input, and otherwise
     * the flattened leaves in insertion order, so callers can show them in a stable order.
     */
    fun parseFields(
        json: String,
        site: String,
        zone: ZoneId
    ): Map<List<String>, String> {
        if (json.isBlank()) return emptyMap()
        // Strict parse: the whole input must be a single JSON object
        val antecedent = runCatching {
            JsonReader(StringReader(json)).use { reader ->
                reader.setLenient(false)
                val adapter = Gson().getAdapter(JsonElement::class.java)
                val value = adapter.read(reader)
                // Rejects trailing content after the first value and any top-level value that is
                // not an object, such as an array or bare string; the thrown exception is caught
                // below and turned into null.
                require(reader.peek() == JsonToken.END_DOCUMENT && value.isJsonObject)
                value
            }
        }.getOrNull()
        // Parse failures yield one entry under path [解析状态] rather than an exception, so the caller
        // always gets a displayable map.
        return if (antecedent == null) {
            mapOf(listOf("解析状态") to "无法解析")
        } else {
            val output = LinkedHashMap<List<String>, String>()
            // Starts with an empty path and empty key, so a root object with no members adds
            // nothing and the result is empty.
            flattenInto(output, site, zone, antecedent, emptyList(), "")
            output
        }
    }

    /**
     * Recursively appends entries to output. Here key is the nearest object field name, used to
     * choose leaf formatting, while path is the full route to the element. Because output is a
     * LinkedHashMap keyed by path, entries appear in traversal order.
     */
    fun flattenInto(
        output: LinkedHashMap<List<String>, String>,
        site: String,
        zone: ZoneId,
        element: JsonElement,
        path: List<String>,
        key: String
    ) {
        when {
            element.isJsonObject -> {
                val value = element.asJsonObject
                // The path check keeps an empty root object from producing an entry keyed by the
                // empty path; nested empty objects are recorded as 空对象.
                if (value.size() == 0 && path.isNotEmpty()) output[path] = "空对象"
                // Sorting by key makes the output order independent of key order in the source
                // JSON.
                value.entrySet().sortedBy { it.key }.forEach { (child, value) ->
                    flattenInto(
                        output,
                        site,
                        zone,
                        value,
                        path + child,
                        child
                    )
                }
            }

            element.isJsonArray -> {
                val value = element.asJsonArray
                // An empty array records 空列表 at its own path. Items get a 1-based marker, so the
                // second item of tags sits at [tags, 第 2 项] and is still formatted as tags.
                if (value.size() == 0) output[path] = "空列表"
                // Array items keep the key of the field that holds the array
                value.forEachIndexed { index, value ->
                    flattenInto(
                        output,
                        site,
                        zone,
                        value,
                        path + "第 ${index + 1} 项",
                        key
                    )
                }
            }

            // JSON null is shown as 空值 and is never passed to time or format handling.
            element.isJsonNull -> output[path] = "空值"
            else -> {
                val value = element.asJsonPrimitive
                // Booleans are handled first, so a boolean edited_at never reaches the time
                // parsing.
                val scalar = if (value.isBoolean) {
                    if (value.asBoolean) "是" else "否"
                } else {
                    val raw = value.getAsString()
                    when {
                        // An empty string becomes 空文本 before the content_format check, so an empty
                        // content_format is shown as 空文本, not as an empty label.
                        raw.isEmpty() -> "空文本"
                        key == "content_format" -> {
                            output[path] = contentFormatLabel(raw)
                            return
                        }

                        else -> {
                            // The seconds rule needs both the zhihu site and a listed key; created
                            // on any other site falls through to raw text.
                            val epochSeconds =
                                site == "zhihu" &&
                                        key in epochSecondKeys
                            // Any key ending in _at_ms counts as milliseconds on every site;
                            // Reddit's edited_at is also read as millis, but only when its text is
                            // an integer.
                            val epochMillis =
                                (site == "reddit" &&
                                        key == "edited_at") ||
                                        key.endsWith("_at_ms")
                            // Time fields are shown in the given zone; unparsable values stay as they are
                            val formatted = when {
                                epochSeconds || epochMillis || key in isoTimeKeys -> {
                                    // Each branch may throw: toLong on non-integer text, or
                                    // Instant.parse on non-ISO text. runCatching turns that into
                                    // null, and the elvis below falls back to the raw string. A
                                    // reddit edited_at that is not an integer reaches
                                    // Instant.parse.
                                    runCatching {
                                        when {
                                            epochSeconds ->
                                                Instant.ofEpochSecond(
                                                    raw.toLong()
                                                )

                                            // Checks epochSeconds first, so a key matching both
                                            // rules is read as seconds. The toLongOrNull guard
                                            // lets non-numeric millis text fall through to ISO
                                            // parsing instead of failing.
                                            epochMillis && raw.toLongOrNull() != null ->
                                                Instant.ofEpochMilli(
                                                    raw.toLong()
                                                )

                                            else -> Instant.parse(raw)
                                        }
                                    }.getOrNull()?.let { value ->
                                        val pattern =
                                            if (
                                                value.nano == 0
                                            ) {
                                                "yyyy-MM-dd HH:mm:ss XXX"
                                            } else {
                                                "yyyy-MM-dd HH:mm:ss.SSSSSSSSS XXX"
                                            }
                                        // The XXX offset prints as, for example, +08:00, or as Z
                                        // for UTC. Whole-second instants omit the fraction; 1500
                                        // millis has nano 500000000 and prints .500000000.
                                        DateTimeFormatter
                                            .ofPattern(
                                                pattern,
                                                Locale.ROOT
                                            )
                                            .withZone(zone)
                                            .format(value)
                                    } ?: raw
                                }

                                else -> raw
                            }
                            // Time and plain-text values are stored here and return early,
                            // skipping the shared store below that is used only for booleans and
                            // empty text.
                            output[path] = formatted
                            return
                        }
                    }
                }
                // Only booleans and empty strings reach this line; every other primitive has
                // already stored its value and returned.
                output[path] = scalar
            }
        }
    }

    /**
     * Uses the JVM default zone rather than a caller-supplied one, so the same input can print
     * differently on machines with different zone settings.
     */
    fun formatPublishTime(epochMillis: Long): String {
        val zone = ZoneId.systemDefault()
        // Zero and negative values are treated as an unknown time, so a real instant before the
        // epoch cannot be shown.
        return if (epochMillis <= 0L) {
            "发布时间未知"
        } else {
            val instant = Instant.ofEpochMilli(epochMillis)
            // Any millis value that is not a multiple of 1000 gives a nonzero nano and the
            // nine-digit fraction. For example, 1001 prints .001000000, while 2000 prints no
            // fraction.
            val pattern = if (instant.nano == 0) {
                "yyyy-MM-dd HH:mm:ss XXX"
            } else {
                "yyyy-MM-dd HH:mm:ss.SSSSSSSSS XXX"
            }
            DateTimeFormatter
                .ofPattern(
                    pattern,
                    Locale.ROOT
                )
                .withZone(zone)
                .format(instant)
        }
    }
}
