/*
 * Turns captured Tieba thread and floor API responses into UniversalRecord objects: a thread
 * record for the opening post, floor records for other posts and comment records for replies. Both
 * parse and parseResult go through parseDecoded, which checks the URL, decodes the body as plain
 * JSON or as base64 passed to TiebaProto, rejects API error codes and hands the data object to
 * records. records works out thread-wide values once and calls emit for each post and reply. emit
 * builds each record, with render producing the markdown body, and stores it in a shared map keyed
 * by platformId, so a repeated post is merged instead of duplicated and the map's insertion order
 * becomes the output order.
 */
package com.dalvalor.indexrecord.parser.tieba

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.RawDataParser
import java.net.URLDecoder
import java.util.regex.Pattern
import app.labels.LabelResolver

internal object TiebaParser : RawDataParser {
    override val platform = "tieba"

    /**
     * Only URLs whose path exactly equals one of these entries are handled.
     */
    private val paths: Set<String> = setOf(
        "",
        "",
        "",
    )

    /**
     * The decision is made from the URL alone; raw is not inspected, so a supported URL with
     * unusable content is still claimed.
     */
    override fun canHandle(cleanUrl: String, raw: RawData): Boolean {
        return endpoint(cleanUrl) != null
    }

    override fun parse(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        return parseResult(raw, cleanUrl).records
    }

    /**
     * The block runs inside ParseResult.attempt under the tieba.decode label. The require checks
     * further down throw, so their failures reach the caller through attempt.
     */
    override fun parseResult(raw: RawData, cleanUrl: String): ParseResult = ParseResult.attempt("tieba.decode") {
        ParseResult.Success(parseDecoded(raw, cleanUrl))
    }

    private fun parseDecoded(raw: RawData, cleanUrl: String): List<UniversalRecord> {
        val endpoint = endpoint(cleanUrl) ?: return emptyList()
        // A floor endpoint carries one post plus that post's full reply list instead of a page of
        // posts. This changes how records collects posts and how emit finds a post id.
        val floor = endpoint.endsWith("/floor")
        val decoded = decode(raw.json, endpoint)
        // Some payloads wrap everything in a response object; a missing or empty wrapper falls
        // back to the top level.
        val root = decoded.obj("response").takeIf { it.size() > 0 } ?: decoded
        val error = root.obj("error")
        // The nested error code and the top-level codes must all be zero or absent, since number
        // returns 0 for a missing key. An error response throws instead of returning an empty
        // list.
        require(
            error.number("errorno", "error_code", "errorCode") == 0L &&
                root.number("error_code", "errorCode") == 0L,
        ) { "Tieba API returned an error" }
        val data = root.obj("data")
        // A successful response without data yields no records rather than an error.
        if (data.size() == 0) return emptyList()
        return records(raw, cleanUrl, data, floor)
    }

    private fun decode(json: String, endpoint: String): JsonObject {
        val raw = boundedTiebaJson(json)
        // A body without an encoding field is already the JSON response. With one, only base64 is
        // accepted, and the decoded bytes go to TiebaProto together with the endpoint.
        if (!raw.has("encoding")) return raw
        require(raw.text("encoding").equals("base64", true)) { "Unsupported encoding" }
        val body = raw.text("body")
        // Base64 length of a 16 MiB payload.
        require(body.length <= 22369624)
        return TiebaProto.decode(java.util.Base64.getDecoder().decode(body), endpoint)
    }

    /**
     * Returns the path only for http or https URLs on the two Tieba hosts whose path is listed,
     * and null otherwise. The host check ignores case; the path check does not. A malformed URL
     * also gives null, because the URI constructor throws inside runCatching.
     */
    private fun endpoint(url: String): String? = runCatching {
        val uri = java.net.URI(url)
        if (uri.scheme !in setOf("https", "http") || uri.host?.lowercase() !in setOf(
                "tieba.baidu.com",
                "tiebac.baidu.com",
            )
        ) return null
        uri.path.takeIf { it in paths }
    }.getOrNull()

    /**
     * Works out the thread id, title, forum name, user index and first-floor ids once, then emits
     * every post and reply into one map so duplicates collapse.
     */
    private fun records(raw: RawData, cleanUrl: String, data: JsonObject, floorResponse: Boolean): List<UniversalRecord> {
        val thread = data.obj("thread")
        val forum = data.obj("forum")
        // A thread page can list the opening post under first_floor_post or first_floor as well as
        // in post_list, so the same post may arrive two or three times; emit merges these repeats
        // by platformId.
        val posts = if (floorResponse) {
            listOf(data.obj("post"))
        } else {
            buildList {
                data.obj("first_floor_post", "firstFloorPost").takeIf { it.size() > 0 }?.let(::add)
                data.obj("first_floor", "firstFloor").takeIf { it.size() > 0 }?.let(::add)
                addAll(data.objects("post_list", "postList"))
            }
        }
        // Parameters from both URLs are combined. On a duplicate name the cleanUrl value wins,
        // because Map.plus lets the right-hand map override.
        val queryParams = raw.url.query() + cleanUrl.query()
        // The thread id falls back through the thread object, the posts and finally the query
        // strings, taking the first value that passes validId. Without one nothing can be keyed,
        // so no records are returned.
        val threadId = thread.identifier("")
            .ifBlank { thread.identifier("thread_id", "threadId") }
            .ifBlank { posts.firstNotNullOfOrNull { it.identifier("").takeIf(String::isNotBlank) }.orEmpty() }
            .ifBlank { queryParams[""]?.validId().orEmpty() }
            .ifBlank { queryParams[""]?.validId().orEmpty() }
        if (threadId.isBlank()) return emptyList()
        val threadKey = "tieba_thread_$threadId"
        // When the thread object has no title, the title of the post marked floor 1 is used.
        val threadTitle = thread.text("title").ifBlank { posts.firstOrNull { it.number("floor") == 1L }?.text("title").orEmpty() }
        val forumName = forum.text("name")
            .ifBlank { thread.text("forum_name", "forumName") }
            .ifBlank { thread.obj("forum_info", "forumInfo").text("name") }
        // Users are indexed by id so emit can fill gaps in a post's embedded author. If two
        // entries share an id, the later one is kept.
        val users = data.objects("user_list", "userList").associateBy { it.identifier("") }
        val byPlatformId = linkedMapOf<String, UniversalRecord>()
        val firstPostId = thread.identifier("first_post_id", "firstPostId")
        // These ids let emit recognise the opening post even when its floor number is missing.
        val firstFloorIds = setOf(
            data.obj("first_floor_post", "firstFloorPost").identifier(""),
            data.obj("first_floor", "firstFloor").identifier(""),
        ).filter { it.isNotBlank() }
        // Empty objects are skipped, such as the placeholder that obj("post") returns when a floor
        // response has no post.
        posts.forEach { post ->
            if (post.size() == 0) return@forEach
            // A post without a usable id is skipped together with its replies, because the replies
            // need the returned parent record.
            val top = emit(
                users,
                thread,
                raw,
                threadKey,
                threadTitle,
                threadId,
                byPlatformId,
                floorResponse,
                queryParams,
                firstPostId,
                firstFloorIds,
                forumName,
                forum,
                data,
                post,
            ) ?: return@forEach
            // Replies nested inline in a post are flagged as previews, which ranks them below
            // fuller captures of the same replies when TiebaRelations merges.
            post.obj("sub_post_list", "subPostList").objects("sub_post_list", "subPostList").forEach { reply ->
                emit(
                    users,
                    thread,
                    raw,
                    threadKey,
                    threadTitle,
                    threadId,
                    byPlatformId,
                    floorResponse,
                    queryParams,
                    firstPostId,
                    firstFloorIds,
                    forumName,
                    forum,
                    data,
                    reply,
                    top,
                    isPreview = true,
                )
            }
            if (floorResponse) {
                // The declared total is the larger of the two counters; for example, subpost_num 7
                // and total_count 12 give 12. It can only raise the stored reply_count, and only
                // records of type floor receive it.
                val declaredReplies = maxOf(
                    data.number("subpost_num", "subpostNum"),
                    data.obj("page").number("total_count", "totalCount"),
                )
                if (declaredReplies > 0 && top.recordType == "floor") {
                    val metadata = top.metadata()
                    metadata.addProperty("reply_count", maxOf(metadata.number("reply_count"), declaredReplies))
                    top.extraMetadata = metadata.toString()
                }
                // These are the full replies of a floor response. They are not flagged as
                // previews, so they can replace earlier preview copies of the same replies.
                data.objects("subpost_list", "subpostList").forEach { reply ->
                    emit(
                        users,
                        thread,
                        raw,
                        threadKey,
                        threadTitle,
                        threadId,
                        byPlatformId,
                        floorResponse,
                        queryParams,
                        firstPostId,
                        firstFloorIds,
                        forumName,
                        forum,
                        data,
                        reply,
                        top,
                    )
                }
            }
        }
        // Records come out in order of first appearance, because a later duplicate updates the
        // existing entry in place without moving it.
        return byPlatformId.values.toList()
    }

    /**
     * Builds one record for a post, or for a reply when parentRecord is set, and registers it in
     * byPlatformId. It returns the stored instance, which may be an earlier record with the same
     * id that now holds merged content.
     */
    private fun emit(
        users: Map<String, JsonObject>,
        thread: JsonObject,
        raw: RawData,
        threadKey: String,
        threadTitle: String,
        threadId: String,
        byPlatformId: LinkedHashMap<String, UniversalRecord>,
        floorResponse: Boolean,
        queryParams: Map<String, String>,
        firstPostId: String,
        firstFloorIds: List<String>,
        forumName: String,
        forum: JsonObject,
        responseData: JsonObject,
        post: JsonObject,
        parentRecord: UniversalRecord? = null,
        isPreview: Boolean = false,
    ): UniversalRecord? {
        // Only the top-level post of a floor response may take its id from the pid query
        // parameter.
        val postId = post.identifier("").ifBlank {
            if (floorResponse && parentRecord == null) queryParams["pid"]?.validId().orEmpty() else ""
        }
        if (postId.isBlank()) return null
        // A reply inherits its parent's floor number, which is read back from the parent's stored
        // metadata.
        var floor = if (parentRecord != null) parentRecord.metadata().number("floor") else post.number("floor")
        // A top-level post without a floor number counts as floor 1 when its id matches the
        // thread's first post id or one of the first-floor ids.
        if (parentRecord == null && floor == 0L && (postId == firstPostId || postId in firstFloorIds)) {
            floor = 1L
        }
        // The floor 1 post becomes the thread record and may borrow its author, content, time and
        // counts from the thread object.
        val isFirstFloor = parentRecord == null && floor == 1L
        var authorId = post.obj("author").identifier("")
            .ifBlank { post.identifier("author_id", "authorId") }
        if (authorId.isBlank() && isFirstFloor) {
            authorId = thread.obj("author").identifier("")
                .ifBlank { thread.identifier("author_id", "authorId") }
        }
        // Starts from a copy of the post's own author and fills in only the fields whose text
        // value is blank. It fills first from the user-list entry, then, for the opening post,
        // from the thread's author.
        val author = post.obj("author").deepCopy().apply {
            listOfNotNull(users[authorId], thread.obj("author").takeIf { isFirstFloor }).forEach { source ->
                source.entrySet().forEach { (field, value) ->
                    if (text(field).isBlank()) add(field, value)
                }
            }
        }
        // The post's own content is used first; the thread's first_post_content is used only for
        // an opening post whose content list is empty.
        val segments = post.objects("content").ifEmpty {
            if (isFirstFloor) thread.objects("first_post_content", "firstPostContent") else emptyList()
        }
        val rendered = render(segments, post)
        val metadata = JsonObject().apply {
            addProperty("thread_id", threadId)
            addProperty("post_id", postId)
            addProperty("capture_url", raw.url)
            addProperty("floor", floor)
            addProperty("thread_title", threadTitle)
            addProperty("forum_name", forumName)
            addProperty("is_preview", isPreview)
            // reply_count holds the thread total for the opening post, zero for replies, and the
            // post's own sub-post count for other floors.
            addProperty(
                "reply_count",
                when {
                    isFirstFloor -> thread.number("reply_num", "replyNum")
                    parentRecord != null -> 0L
                    else -> post.number("sub_post_number", "subPostNumber")
                },
            )
            addProperty("thread_reply_count", thread.number("reply_num", "replyNum"))
            if (isFirstFloor) {
                // A negative or non-numeric collect count is left out instead of being stored.
                thread.text("collect_num", "collectNum")
                    .toLongOrNull()
                    ?.takeIf { it >= 0 }
                    ?.let { addProperty("favlists_count", it) }
            }
            (forum.identifier("").ifBlank { thread.identifier("forum_id", "forumId") }
                .ifBlank { thread.obj("forum_info", "forumInfo").identifier("") }.takeIf(String::isNotBlank))
                ?.let { addProperty("forum_id", it) }
            // A reply records the post id of the floor it belongs to, taken from the parent's
            // metadata, and also its own floor number when that is positive.
            parentRecord?.let {
                val parentMetadata = it.metadata()
                addProperty("floor_post_id", parentMetadata.text("post_id"))
                post.number("floor").takeIf { sub -> sub > 0 }?.let { sub -> addProperty("sub_floor", sub) }
            }
            // The raw segments are kept so that TiebaRelations can compare body sizes when it
            // merges captures.
            if (segments.isNotEmpty()) {
                val sourceSegments = JsonArray()
                segments.forEach(sourceSegments::add)
                add("content_segments", sourceSegments)
            }
            rendered.images.takeIf(List<String>::isNotEmpty)?.let { add("image_urls", it.toJsonArray()) }
            rendered.videos.takeIf(List<String>::isNotEmpty)?.let { add("video_urls", it.toJsonArray()) }
            author.text("portrait").takeIf(String::isNotBlank)?.let { addProperty("portrait", it) }
            author.text("ip_address", "ipAddress").takeIf(String::isNotBlank)?.let { addProperty("ip_address", it) }
            author.number("level_id", "levelId").takeIf { it > 0 }?.let { addProperty("author_level", it) }
            post.obj("agree").number("agree_num", "agreeNum").takeIf { it > 0 }?.let { addProperty("agree_count", it) }
            responseData.obj("page").number("current_page", "currentPage").takeIf { it > 0 }?.let { addProperty("page", it) }
            // Only replies are checked for an addressed user in their leading segments.
            if (parentRecord != null) {
                replyTarget(segments)?.let {
                    addProperty("reply_to_name", it.first)
                    it.second.takeIf(String::isNotBlank)?.let { uid -> addProperty("reply_to_id", uid) }
                }
            }
        }
        // The value is in seconds, and the opening post falls back to the thread's creation time.
        // The range check keeps the multiplication from overflowing; for example, 1_234 becomes
        // 1_234_000, while zero or out-of-range values become 0.
        val timeSeconds = post.number("time").takeIf { it > 0 }
            ?: if (isFirstFloor) thread.number("create_time", "createTime") else 0L
        // The opening post is keyed by the thread key and points to the plain thread URL. Other
        // floors get a per-post id, the thread as parent and a URL anchored at the post; replies
        // take their parent record's id. The avatar is the first candidate that is a web URL, and
        // a bare portrait token is turned into a URL only for one specific host app.
        val record = UniversalRecord(
            platform = platform,
            recordType = parentRecord?.let { "comment" } ?: if (isFirstFloor) "" else "floor",
            sourceApp = raw.hostApp.ifBlank { LabelResolver.resolve("tieba") },
            platformId = if (isFirstFloor) threadKey else "tieba_post_$postId",
            title = if (isFirstFloor) threadTitle.ifBlank { post.text("title") } else "",
            content = rendered.markdown,
            authorId = authorId,
            authorName = author.text("name_show", "nameShow").ifBlank { author.text("name") },
            authorAvatar = listOf(
                author.text("avatar_url", "avatarUrl"),
                author.text("portraith"),
                author.text("portrait"),
                (author.obj("user_show_info").obj("feed_head").obj("image_data").text("img_url")),
            ).firstOrNull { it.isWebUrl() }
                ?: author.text("portrait").takeIf { it.isNotBlank() && raw.hostApp == "com.huanchengfly.tieba.post" }
                    ?.let { "http://tb.himg.baidu.com/sys/portrait/item/$it" }.orEmpty(),
            sourceUrl = "https://tieba.baidu.com/p/$threadId" +
                if (isFirstFloor) "" else "?pid=$postId#$postId",
            parentId = parentRecord?.platformId ?: if (isFirstFloor) "" else threadKey,
            publishTime = timeSeconds.takeIf { it > 0 && it <= Long.MAX_VALUE / 1000 }?.times(1000) ?: 0L,
            captureTime = raw.timestamp,
            extraMetadata = metadata.toString(),
            contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
        )
        // When the same platformId appears again, only the stored record's content and metadata
        // are updated through TiebaRelations and the new object is dropped, so fields such as
        // author and time keep their first values.
        byPlatformId[record.platformId]?.let {
            val merged = TiebaRelations.mergeRecordContent(it, record)
            it.content = merged.content
            it.contentFormat = merged.contentFormat
            it.extraMetadata = TiebaRelations.mergeExtra(it.extraMetadata, record.extraMetadata)
        } ?: byPlatformId.set(record.platformId, record)
        return byPlatformId[record.platformId]
    }

    /**
     * Turns content segments into markdown and collects image and video URLs in first-seen order
     * without duplicates. Video URLs stored on the post itself are appended at the end if no
     * segment has already added them.
     */
    private fun render(segments: List<JsonObject>, post: JsonObject): Rendered {
        val images = linkedSetOf<String>()
        val videos = linkedSetOf<String>()
        val markdown = buildString {
            segments.forEach { segment ->
                val text = segment.text("text")
                val link = segment.text("link")
                // The first non-blank of these keys serves as the image URL for segments of types
                // 3, 20 and 5 and for unlisted types.
                val image = segment.text(
                    "origin_src", "originSrc", "", "", "", "", "dynamic", "", "",
                    "cdn_src_active", "cdnSrcActive", "src", "_static",
                )
                // Types 0 and 4 add plain text. Type 1 becomes a link only when its target is a
                // web URL; otherwise only its text is kept.
                when (segment.number("type")) {
                    0L, 4L -> append(text)
                    1L -> {
                        val label = text.ifBlank { link }
                        if (link.isWebUrl()) append("[${label.label()}](<${link.destination()}>)") else append(text)
                    }
                    2L -> {
                        val alt = segment.text("").ifBlank { text }.ifBlank { "" }
                        val src = segment.text("src").ifBlank { text.takeIf { it.isWebUrl() }.orEmpty() }
                        if (src.isWebUrl()) append("![${alt.label()}](<${src.destination()}>)")
                        else append(if (alt.startsWith("[")) alt else "[$alt]")
                    }
                    3L, 20L -> {
                        if (image.isWebUrl()) {
                            images += image
                            append("${text.label()}](<${image.destination()}>)\n\n")
                        } else {
                            append(text)
                        }
                    }
                    5L -> {
                        if (image.isWebUrl()) {
                            images += image
                            append("${image.destination()}>)\n\n")
                        }
                        (link.takeIf { it.isWebUrl() } ?: text.takeIf { it.isWebUrl() })?.let { video ->
                            videos += video
                            append("${video.destination()}>)\n\n")
                        } ?: append(text)
                    }
                    10L -> {
                        val seconds = segment.number("during_time", "duringTime").takeIf { it > 0 }
                        append(seconds?.let { " $it" }.orEmpty()).append("]")
                    }
                    else -> {
                        append(text)
                        if (link.isWebUrl()) append("${link.destination()}>)")
                        if (image.isWebUrl()) {
                            images += image
                            append("${image.destination()}>)\n\n")
                        }
                    }
                }
            }
            // Post-level videos come after all segments, and a URL already collected from a
            // segment is not added again.
            val videoInfo = post.obj("video_info", "videoInfo")
            val fields = buildList {
                post.array("arr_video", "arrVideo").forEach { (it as? JsonPrimitive)?.asString?.let(::add) }
                add(videoInfo.text("video_url", "videoUrl"))
            }.filter { it.isWebUrl() }
            fields.forEach { video ->
                if (videos.add(video)) append("${video.destination()}>)")
            }
        }
        // Trimming removes the blank lines appended after media.
        return Rendered(markdown.trim(), images.toList(), videos.toList())
    }

    /**
     * Looks for an addressed user in the first three segments, whose joined text is capped at 512
     * characters. The name is the pattern's first group with any leading @ removed. The id comes
     * from a type 4 segment among those three whose text matches the name, and is empty otherwise.
     * A blank name gives null.
     */
    private fun replyTarget(segments: List<JsonObject>): Pair<String, String>? {
        val prefix = segments.take(3).joinToString("") { it.text("text").take(512) }.trimEnd().take(512)
        if (!prefix.startsWith("")) return null
        val name = Pattern.compile("").matcher(prefix)
            .takeIf { it.find() }?.group(1).orEmpty().trim().removePrefix("@")
        if (name.isBlank()) return null
        val uid = segments.take(3).firstOrNull { it.number("type") == 4L && it.text("text").trim().removePrefix("@") == name }
            ?.identifier("uid").orEmpty()
        return name to uid
    }

    private fun List<String>.toJsonArray() = JsonArray().also { array -> forEach(array::add) }

    /**
     * Only absolute http or https URLs with a host qualify; relative paths and unparsable strings
     * give false.
     */
    private fun String.isWebUrl(): Boolean = runCatching {
        val uri = java.net.URI(this)
        uri.scheme in setOf("http", "https") && !uri.host.isNullOrBlank()
    }.getOrDefault(false)

    /**
     * Callers wrap destinations in angle brackets, so those brackets and any line breaks are
     * removed to keep each URL inside a single link.
     */
    private fun String.destination(): String = replace("<", "").replace(">", "").replace("\n", "").replace("\r", "")
    /**
     * Backslashes are escaped first, so the backslashes added in front of brackets are not
     * doubled.
     */
    private fun String.label(): String = replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]")

    /**
     * This throws if the stored metadata is not a JSON object. It is called only on records held
     * in byPlatformId, whose metadata was written by emit or mergeExtra.
     */
    private fun UniversalRecord.metadata(): JsonObject = JsonParser.parseString(extraMetadata).asJsonObject

    /**
     * Items without '=' are dropped, a repeated name keeps its last value, and a malformed URL or
     * bad escape gives an empty map.
     */
    private fun String.query(): Map<String, String> = runCatching {
        java.net.URI(this).rawQuery.orEmpty().split('&').mapNotNull { item ->
            val pair = item.split('=', limit = 2)
            if (pair.size != 2) null else URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair[1], "UTF-8")
        }.toMap()
    }.getOrDefault(emptyMap())

    data class Rendered(val markdown: String, val images: List<String>, val videos: List<String>)
}
