/*
 * Turns captured Reddit GraphQL responses, either bare or wrapped together with their request,
 * into Markdown post and comment records. parseWithAdvertisingIds first checks the JSON and
 * records GraphQL errors as diagnostics. It then filters the capture through
 * RedditCaptureFilter.envelope and sends each data field to the feed, post, comment or
 * comment-forest parser. Those parsers all hand their records to one ordered map keyed by
 * platformId, where a repeated id is merged. advertisingPostIds and readVisits read the same
 * payload again, independently, to list advertising ids and posts whose comment page was loaded.
 */
package com.dalvalor.indexrecord.parser.reddit

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.parser.ParseDiagnostic
import com.dalvalor.indexrecord.parser.ParseResult
import com.dalvalor.indexrecord.parser.RawDataParser
import com.dalvalor.indexrecord.parser.zhihu.markdown.htmlToMdAst
import java.net.URI
import java.time.OffsetDateTime
import com.dalvalor.indexrecord.parser.zhihu.markdown.toMarkdownText
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds no mutable state of its own: each parse call builds its own record map, id set and
 * diagnostics list.
 */
object RedditParser : RawDataParser {
    /**
     * Written as sourceApp on every record, and accepted by canHandle as the capturing app.
     */
    const val HOST_APP = "com.reddit.frontpage"

    override val platform: String = "reddit"

    // Markdown image: group 1 = alt text, group 2 = url or media id, group 3 = optional title
    private val RICHTEXT_MEDIA_REGEX =
        Regex("""!\[([^\]]*)\]\(([^)\s]+)(\s+(?:"[^"]*"|'[^']*'))?\)""")

    /**
     * Accepts only https URLs on the gql-fed.reddit.com host whose hostApp is blank or the Reddit
     * app. A URL that cannot be parsed falls back to false.
     */
    override fun canHandle(cleanUrl: String, raw: RawData): Boolean =
        runCatching {
            val uri = URI(cleanUrl)
            uri.scheme.equals("https", ignoreCase = true) &&
                uri.host.equals("gql-fed.reddit.com", ignoreCase = true) &&
                (raw.hostApp.isBlank() || raw.hostApp == HOST_APP)
        }.getOrDefault(false)

    override fun parse(
        raw: RawData,
        cleanUrl: String,
    ): List<UniversalRecord> = parseResult(raw, cleanUrl).records

    override fun parseResult(
        raw: RawData,
        cleanUrl: String,
    ): ParseResult = parseResultWithAdvertisingIds(raw, cleanUrl, emptySet())

    /**
     * Runs the full parse with a fresh diagnostics list and packs the records and diagnostics
     * together with ParseResult.decoded. The block is wrapped in ParseResult.attempt under the
     * label "reddit.decode".
     */
    fun parseResultWithAdvertisingIds(
        raw: RawData,
        cleanUrl: String,
        excluded: Set<String>,
    ): ParseResult = ParseResult.attempt("reddit.decode") {
        val diagnostics = mutableListOf<ParseDiagnostic>()
        val records = parseWithAdvertisingIds(raw, cleanUrl, excluded, diagnostics = diagnostics)
        ParseResult.decoded(records, diagnostics)
    }

    /**
     * Returns records in the order their ids were first seen. excluded seeds the blocked post ids.
     * readPostIds, when not null, limits the output to records of those posts. diagnostics
     * collects per-field failures instead of aborting the whole parse.
     */
    fun parseWithAdvertisingIds(
        raw: RawData,
        cleanUrl: String,
        excluded: Set<String>,
        readPostIds: Set<String>? = null,
        diagnostics: MutableList<ParseDiagnostic> = mutableListOf(),
    ): List<UniversalRecord> {
        // Foreign captures yield nothing before any JSON is read.
        if (!canHandle(cleanUrl, raw)) return emptyList()
        // Reads exactly one JSON value. nextClean returns the zero char only at end of input, so
        // text such as {"a":1}{"b":2} throws here instead of being silently truncated.
        val tokener = JSONTokener(raw.json)
        val payload = tokener.nextValue()
        if (tokener.nextClean() != '\u0000') {
            throw IllegalArgumentException("Trailing data after Reddit response")
        }
        // A single object is one response; an array is a batch of responses.
        if (payload !is JSONObject && payload !is JSONArray) {
            throw IllegalArgumentException("Expected Reddit object or batch")
        }
        // Only an object with a "response" key counts as a wrapper, and only then is a sibling
        // "request" read. A bare response or batch carries no request.
        val wrapper = (payload as? JSONObject)?.takeIf { it.has("response") }
        val response = wrapper?.opt("response") ?: payload
        val request = wrapper?.opt("request")
        // Checked again after unwrapping, so {"response": "x"} is rejected as well.
        if (response !is JSONObject && response !is JSONArray) {
            throw IllegalArgumentException("Expected Reddit response object or batch")
        }

        // Records only how many errors GraphQL returned, not their content. The path names the
        // batch index so the failing response can be found.
        fun reportErrors(
            target: JSONObject,
            path: String,
        ) {
            val errors = target.optJSONArray("errors")
            if (errors != null && errors.length() > 0) {
                diagnostics.add(ParseDiagnostic(path, "Reddit GraphQL returned ${errors.length()} errors"))
            }
        }

        // Errors are reported before filtering, so they appear even when the envelope drops the
        // response.
        if (response is JSONObject) {
            reportErrors(response, "reddit.response.errors")
        } else if (response is JSONArray) {
            for (index in 0 until response.length()) {
                response.optJSONObject(index)?.let { reportErrors(it, "reddit.response[$index].errors") }
            }
        }
        // The copy keeps the caller's set unchanged. The mutable set is passed to envelope and is
        // checked again below before any comment or forest is parsed.
        val blockedIds = excluded.toMutableSet()
        // A null envelope ends the parse with no records. Diagnostics gathered so far stay in the
        // caller's list.
        val envelope = RedditCaptureFilter.envelope(response, request, blockedIds) ?: return emptyList()
        val records = LinkedHashMap<String, UniversalRecord>()

        // When an id repeats, the earlier and the new record are both handed to mergeRecord, and
        // then the new record takes the slot. LinkedHashMap keeps the slot at its first position.
        fun emit(record: UniversalRecord) {
            records[record.platformId]?.let { RedditRelations.mergeRecord(it, record) }
            records[record.platformId] = record
        }

        // Parses one response object, using its index-matched request for post-id fallbacks.
        fun parseResponse(
            responseObject: JSONObject,
            requestObject: JSONObject?,
        ) {
            // The field name is checked before the typename. For example, any object under
            // postInfoById goes to parsePost, whatever its __typename.
            fun parseValue(
                field: String,
                item: JSONObject,
            ) {
                val typename = item.string("__typename")
                when {
                    field == "homeV3" -> parseFeed(item, raw, ::emit)

                    field == "postInfoById" || field == "postsInfoByIds" ||
                        typename in setOf("SubredditPost", "ProfilePost") -> {
                        // A post without a usable id returns from parseValue, so its comment
                        // forest is skipped as well.
                        val record = parsePost(item, raw) ?: return
                        emit(record)
                        // Forest comments inherit the post's raw id and its subreddit object,
                        // which feeds subreddit metadata into each comment.
                        item.optJSONObject("commentForest")?.let { forest ->
                            parseForest(forest, item.string("id"), item.optJSONObject("subreddit"), raw, ::emit)
                        }
                    }

                    field == "commentInfoById" || field == "commentsInfoByIds" || typename == "Comment" -> {
                        // The comment's own postId is preferred; otherwise a t3_ id from the
                        // request variables is used. The id is then checked in fullname form
                        // against the blocked set.
                        val commentPostId = item.string("postId").ifEmpty { requestPostId(requestObject) }
                        if (!blockedIds.contains(RedditCaptureFilter.fullname(commentPostId, "t3_"))) {
                            // A standalone comment has no tree wrapper, so it gets no depth, child
                            // count or tree parent. It also gets no subreddit metadata.
                            parseComment(item, null, commentPostId, null, raw)?.let { emit(it) }
                        }
                    }

                    typename == "CommentForest" -> {
                        val forestPostId = item.string("postId").ifEmpty { requestPostId(requestObject) }
                        if (!blockedIds.contains(RedditCaptureFilter.fullname(forestPostId, "t3_"))) {
                            parseForest(item, forestPostId, null, raw, ::emit)
                        }
                    }
                }
            }

            // A response without a data object contributes nothing.
            val data = responseObject.optJSONObject("data") ?: return
            for (key in data.keys()) {
                // Each data field is parsed inside its own try, so one malformed field only adds a
                // diagnostic at reddit.data.key, or key[index] for arrays. Values that are neither
                // objects nor arrays are ignored.
                when (val value = data.opt(key)) {
                    is JSONObject ->
                        try {
                            parseValue(key, value)
                        } catch (e: Exception) {
                            diagnostics.add(ParseDiagnostic("reddit.data.$key", e.message ?: "", e))
                        }

                    is JSONArray ->
                        value.objects().forEachIndexed { index, item ->
                            try {
                                parseValue(key, item)
                            } catch (e: Exception) {
                                diagnostics.add(ParseDiagnostic("reddit.data.$key[$index]", e.message ?: "", e))
                            }
                        }
                }
            }
        }

        // For a batch, requests are paired with responses by index. A missing or non-object
        // request element gives null.
        when (val filtered = envelope.opt("response")) {
            is JSONObject -> parseResponse(filtered, envelope.optJSONObject("request"))
            is JSONArray -> {
                val requests = envelope.optJSONArray("request")
                for (index in 0 until filtered.length()) {
                    filtered.optJSONObject(index)?.let { parseResponse(it, requests?.optJSONObject(index)) }
                }
            }
        }

        // With read post ids given, only records belonging to those posts are kept
        return records.values.filter { record ->
            readPostIds == null ||
                if (record.recordType == "post") {
                    /**
                     * Posts, including those from the feed, are kept only when their own
                     * reddit_post_ id is listed.
                     */
                    readPostIds.contains(record.platformId)
                } else {
                    // Other records are matched by the post_id in their stored metadata. A comment
                    // whose post could not be resolved has no post_id and is checked as "".
                    readPostIds.contains(JSONObject(record.extraMetadata).optString("post_id", ""))
                }
        }
    }

    /**
     * Collects advertising ids from the whole unfiltered response. It checks raw.url instead of a
     * cleaned URL and does not reject trailing data. Any exception yields an empty set.
     */
    fun advertisingPostIds(raw: RawData): Set<String> =
        runCatching {
            if (!canHandle(raw.url, raw)) return emptySet()
            val payload = JSONTokener(raw.json).nextValue()
            val wrapper = (payload as? JSONObject)?.takeIf { it.has("response") }
            val response = wrapper?.opt("response") ?: payload
            val result = linkedSetOf<String>()
            RedditCaptureFilter.collectAdvertisingIds(response, result)
            result
        }.getOrDefault(emptySet())

    /**
     * Keeps only the post id of each read visit, in first-seen order.
     */
    fun readPostIds(raw: RawData): Set<String> = readVisits(raw).mapTo(LinkedHashSet()) { it.postId }

    /**
     * Lists posts whose comment page appears in a capture, together with the request's consistency
     * token and the capture time. The envelope gets a fresh, empty blocked set, so the caller's
     * exclusions play no part here. Any failure yields an empty list.
     */
    internal fun readVisits(raw: RawData): List<RedditReadVisit> =
        runCatching {
            if (!canHandle(raw.url, raw)) return emptyList()
            val payload = JSONTokener(raw.json).nextValue()
            val wrapper = (payload as? JSONObject)?.takeIf { it.has("response") }
            val envelope =
                RedditCaptureFilter.envelope(
                    wrapper?.opt("response") ?: payload,
                    wrapper?.opt("request"),
                    LinkedHashSet<String>(),
                ) ?: return emptyList()
            val response = envelope.opt("response")
            val request = envelope.opt("request")
            val visits = LinkedHashSet<RedditReadVisit>()

            fun collect(
                responseObject: JSONObject?,
                requestObject: JSONObject?,
            ) {
                // Feed and batch lookups are skipped entirely, because loading a post there does
                // not count as opening it. A request without an operationName is still examined.
                if (requestObject?.string("operationName") in
                    setOf("HomeFeedSdui", "HomeFeedPostsByIds", "PostsByIds", "AdaptivePDP")
                ) {
                    return
                }
                val variables = requestObject?.optJSONObject("variables")
                // Collects the t3_ ids the request asked for, in reddit_post_ form. The set is
                // empty when the request names none.
                val targets =
                    sequenceOf("postId", "id")
                        .mapNotNull { variables?.nullableString(it) }
                        .filter { it.startsWith("t3_") }
                        .map(::postId)
                        .filter { it.isNotEmpty() }
                        .toSet()
                // A blank token is stored as null.
                val token = variables?.nullableString("pdpConsistencyToken")?.takeUnless { it.isBlank() }

                fun collectItem(
                    field: String,
                    item: JSONObject,
                ) {
                    val typename = item.string("__typename")
                    // Only a post returned with its commentForest, or a bare CommentForest, marks
                    // a visit. Any other item gives an empty candidate, which is ignored.
                    val candidate =
                        if ((field in setOf("postInfoById", "postsInfoByIds") ||
                                typename in setOf("SubredditPost", "ProfilePost")) &&
                            item.optJSONObject("commentForest") != null
                        ) {
                            item.string("id")
                        } else if (typename == "CommentForest") {
                            item.string("postId").ifEmpty { requestPostId(requestObject) }
                        } else {
                            ""
                        }
                    val visitPostId = postId(candidate)
                    // A visit only counts when it matches every post id the request asked for
                    if (visitPostId.isNotEmpty() && targets.all { it == visitPostId }) {
                        // The visits collection is a LinkedHashSet, so the output follows first
                        // appearance.
                        visits.add(RedditReadVisit(visitPostId, token, raw.timestamp))
                    }
                }

                val data = responseObject?.optJSONObject("data") ?: return
                for (key in data.keys()) {
                    when (val value = data.opt(key)) {
                        is JSONObject -> collectItem(key, value)
                        is JSONArray -> value.objects().forEach { collectItem(key, it) }
                    }
                }
            }

            // Batch responses pair with request array elements by index. A request that is not an
            // array leaves every request null.
            when (response) {
                is JSONObject -> collect(response, request as? JSONObject)
                is JSONArray ->
                    for (index in 0 until response.length()) {
                        collect(response.optJSONObject(index), (request as? JSONArray)?.optJSONObject(index))
                    }
            }
            visits.toList()
        }.getOrDefault(emptyList())

    /**
     * Normalises any accepted form through fullname, so a fullname t3_abc becomes reddit_post_abc.
     * Input that fullname rejects gives "".
     */
    internal fun postId(value: String): String =
        RedditCaptureFilter.fullname(value, "t3_").takeIf { it.isNotEmpty() }
            ?.replaceFirst("t3_", "reddit_post_").orEmpty()

    /**
     * Mirrors postId for comments, so t1_xyz becomes reddit_comment_xyz.
     */
    internal fun commentId(value: String): String =
        RedditCaptureFilter.fullname(value, "t1_").takeIf { it.isNotEmpty() }
            ?.replaceFirst("t1_", "reddit_comment_").orEmpty()

    /**
     * Rewrites a trailing offset without a colon, such as +0530, to +05:30 so that
     * OffsetDateTime.parse accepts it. Empty or unparseable input gives 0, which callers treat as
     * unknown.
     */
    internal fun parseDate(value: String): Long =
        runCatching {
            OffsetDateTime.parse(Regex("([+-]\\d{2})(\\d{2})$").replace(value, "$1:$2"))
                .toInstant()
                .toEpochMilli()
        }.getOrDefault(0L)

    /**
     * Returns the raw t3_ fullname, not the reddit_post_ form. postId wins over id, and a request
     * without a t3_ value gives "".
     */
    private fun requestPostId(request: JSONObject?): String {
        request ?: return ""
        val variables = request.optJSONObject("variables") ?: return ""
        return sequenceOf("postId", "id")
            .map { key -> variables.string(key) }
            .firstOrNull { it.startsWith("t3_") }
            .orEmpty()
    }

    /**
     * Builds post records from home-feed nodes, whose cells each carry one part of the post. Only
     * a preview body is available here, so body_complete is false. Media found here is marked
     * media_complete false.
     */
    private fun parseFeed(
        feed: JSONObject,
        raw: RawData,
        emit: (UniversalRecord) -> Unit,
    ) {
        val edges = feed.optJSONObject("elements")?.optJSONArray("edges") ?: return
        for (edge in edges.objects()) {
            val node = edge.optJSONObject("node") ?: continue
            // Nodes whose groupId is not a post id are skipped.
            val groupPostId = postId(node.string("groupId"))
            if (groupPostId.isEmpty()) continue
            val metadata =
                JSONObject()
                    .put("content_format", "markdown")
                    .put("fullname", nativeId(groupPostId))
            val media = linkedSetOf<String>()
            var title = ""
            var markdown = ""
            var author = ""
            var timestamp = 0L
            // If a cell type repeats, its later occurrence overwrites title, body, author and
            // time.
            node.optJSONArray("cells")?.objects()?.forEach { cell ->
                when (cell.string("__typename")) {
                    "TitleCell" ->
                        title = cell.string("title")

                    "PreviewTextCell" -> {
                        // Preview text is escaped so that Markdown characters inside it are shown
                        // literally.
                        markdown = escapeText(cell.string("text"))
                        metadata.put("body_source", "preview").put("body_complete", false)
                            .put("body_length", markdown.length)
                    }

                    "MetadataCell" -> {
                        // Feed author names arrive as u/name; the stored name drops the prefix.
                        author = cell.string("authorName").removePrefix("u/")
                        timestamp = parseDate(cell.string("createdAt"))
                        // detailsString counts as a subreddit only in its r/ form.
                        cell.string("detailsString").let { details ->
                            if (details.startsWith("r/")) {
                                metadata.put("subreddit", details.removePrefix("r/"))
                            }
                        }
                        cell.string("joinSubredditId").takeIf { it.isNotEmpty() }?.let {
                            metadata.put("subreddit_id", it)
                        }
                    }

                    "FlairCell" -> {
                        cell.string("text").takeUnless { it.isBlank() }?.let {
                            metadata.put("flair", it)
                        }
                    }

                    "ActionCell" -> {
                        // is_score_hidden is stored as given, and score is stored only when the
                        // score is not hidden.
                        cell.boolean("isScoreHidden")?.let {
                            metadata.put("is_score_hidden", it)
                        }
                        if (cell.boolean("isScoreHidden") != true) {
                            cell.long("score")?.let {
                                metadata.put("score", it)
                            }
                        }
                        count(cell, "commentCount", metadata, "comment_count")
                        count(cell, "shareCount", metadata, "share_count")
                        count(cell, "crosspostCount", metadata, "crosspost_count")
                    }

                    "ImageCell", "VideoCell" ->
                        mediaBlock(cell.optJSONObject("media"))?.let(media::add)

                    "GalleryCell" -> {
                        // Each gallery page adds one image block. The linked set drops identical
                        // blocks and keeps their order.
                        cell.optJSONArray("pages")?.objects()?.forEach { page ->
                            mediaBlock(page.optJSONObject("image"))?.let(media::add)
                        }
                    }
                }
            }
            if (media.isNotEmpty()) {
                metadata.put("media_markdown", JSONArray(media.toList())).put("media_complete", false)
            }
            // The fallback source URL uses the bare id, so reddit_post_abc links to
            // /comments/abc/.
            emit(
                UniversalRecord(
                    platform = platform,
                    recordType = "post",
                    sourceApp = HOST_APP,
                    platformId = groupPostId,
                    title = title,
                    content =
                        RedditRelations.combineBody(
                            markdown,
                            media.toList(),
                        ),
                    authorName = author,
                    sourceUrl = "https://www.reddit.com/comments/${groupPostId.removePrefix("reddit_post_")}/",
                    publishTime = timestamp,
                    captureTime = raw.timestamp,
                    extraMetadata = metadata.toString(),
                    contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
                ),
            )
        }
    }

    /**
     * Parses only the top-level trees of a forest. Trees without a node, such as "more"
     * placeholders, are skipped here and described by forestMetadata instead.
     */
    private fun parseForest(
        forest: JSONObject,
        postFullname: String,
        subreddit: JSONObject?,
        raw: RawData,
        emit: (UniversalRecord) -> Unit,
    ) {
        // If postFullname is not a post id this is "", and parseComment then falls back to the
        // comment's own postId or permalink.
        val effectivePostId = postId(postFullname)
        forest.optJSONArray("trees")?.objects()?.forEach { tree ->
            val node = tree.optJSONObject("node") ?: return@forEach
            parseComment(node, tree, effectivePostId, subreddit, raw)?.let(emit)
        }
    }

    /**
     * Returns null when the post has no usable id.
     */
    private fun parsePost(
        post: JSONObject,
        raw: RawData,
    ): UniversalRecord? {
        val id = postId(post.string("id"))
        if (id.isEmpty()) return null
        val metadata = commonMetadata(post)
        subredditMetadata(post.optJSONObject("subreddit"), metadata)
        post.optJSONObject("flair")?.string("text")?.takeUnless { it.isBlank() }?.let {
            metadata.put("flair", it)
        }
        count(post, "commentCount", metadata, "comment_count")
        count(post, "crosspostCount", metadata, "crosspost_count")
        val stats = post.optJSONObject("postStats")
        // postStats may be missing; count returns early on a null source.
        count(stats, "shareAllTotal", metadata, "share_count")
        count(stats, "viewCountTotal", metadata, "view_count")
        // The crosspost root is stored in reddit_post_ form, and only when it normalises to a
        // non-empty id.
        post.optJSONObject("crosspostRoot")?.string("id")?.let { postId(it) }?.takeIf { it.isNotEmpty() }?.let {
            metadata.put("crosspost_root_id", it)
        }
        post.optJSONObject("poll")?.let { metadata.put("poll", it) }
        post.optJSONObject("commentForest")?.let { forestMetadata(it, metadata) }
        // body runs before record because record serialises the metadata when it is called. Keys
        // added to metadata afterwards would be lost.
        val content = body(post, metadata, allowMedia = true)
        return record(post, raw, id, "post", metadata).apply {
            // postTitle is preferred, with title as the fallback.
            title = post.string("postTitle").ifEmpty { post.string("title") }
            this.content = content
            // A relative or reddit.com permalink is used as the source URL; anything else falls
            // back to the post's comments URL.
            sourceUrl = permalink(post.string("permalink")).ifEmpty {
                "https://www.reddit.com/comments/${id.removePrefix("reddit_post_")}/"
            }
        }
    }

    /**
     * wrapper is the tree entry that holds depth, parentId and childCount. It is null for
     * standalone comments.
     */
    private fun parseComment(
        comment: JSONObject,
        wrapper: JSONObject?,
        postContext: String,
        subreddit: JSONObject?,
        raw: RawData,
    ): UniversalRecord? {
        val id = commentId(comment.string("id"))
        if (id.isEmpty()) return null
        // The post is resolved from the comment's postId, then from postContext, then from the
        // /comments/<id>/ segment of the permalink. If all three fail it is "".
        val resolvedPostId =
            postId(comment.string("postId")).ifEmpty { postId(postContext) }.ifEmpty {
                val permalink = comment.string("permalink")
                val match =
                    Regex(
                        "/comments/([a-z0-9]+)/",
                        RegexOption.IGNORE_CASE,
                    ).find(permalink)
                postId(match?.groupValues?.get(1).orEmpty())
            }
        // Negative depths are dropped.
        val depth = wrapper?.long("depth")?.takeIf { it >= 0 }
        // The tree's parentId wins over the comment's own. A depth-0 comment without one gets the
        // post as its parent. A parent equal to the comment itself is discarded.
        val parentId =
            relationId(wrapper?.string("parentId").orEmpty())
                .ifEmpty { relationId(comment.string("parentId")) }
                .ifEmpty {
                    if (depth == 0L) {
                        resolvedPostId
                    } else {
                        ""
                    }
                }.takeIf { it != id }.orEmpty()
        val metadata = commonMetadata(comment)
        if (resolvedPostId.isNotEmpty()) metadata.put("post_id", resolvedPostId)
        // The parent is stored in native t3_ or t1_ form, while the parentId field keeps the
        // internal form.
        if (parentId.isNotEmpty()) metadata.put("parent_fullname", nativeId(parentId))
        depth?.let { metadata.put("depth", it) }
        count(wrapper, "childCount", metadata, "child_count")
        count(comment, "commentCount", metadata, "comment_count")
        count(comment, "replyCount", metadata, "reply_count")
        subredditMetadata(subreddit, metadata)
        // Comments take no media blocks; inline richtext media in their Markdown is still
        // resolved.
        val content = body(comment, metadata, allowMedia = false)
        return record(comment, raw, id, "comment", metadata).apply {
            this.parentId = parentId
            this.content = content
            // The fallback URL has the form /comments/<post>/_/<comment>/, and it needs a resolved
            // post.
            sourceUrl = permalink(comment.string("permalink")).ifEmpty {
                if (resolvedPostId.isNotEmpty()) {
                    "https://www.reddit.com/comments/${resolvedPostId.removePrefix("reddit_post_")}/_/${id.removePrefix("reddit_comment_")}/"
                } else {
                    ""
                }
            }
        }
    }

    /**
     * Stores forest paging data and one entry per unloaded "more" branch, with its parent as
     * given, its depth, its count and its cursor.
     */
    private fun forestMetadata(
        forest: JSONObject,
        meta: JSONObject,
    ) {
        forest.optJSONObject("pageInfo")?.let { pageInfo ->
            pageInfo.boolean("hasNextPage")?.let {
                meta.put("comments_has_next_page", it)
            }
            count(pageInfo, "commentCount", meta, "comment_forest_count")
        }
        forest.string("appliedSort").takeIf { it.isNotEmpty() }?.let {
            meta.put("comment_sort", it)
        }
        val more = JSONArray()
        forest.optJSONArray("trees")?.objects()?.forEach { tree ->
            val moreNode = tree.optJSONObject("more") ?: return@forEach
            more.put(
                JSONObject().apply {
                    tree.string("parentId").takeIf { it.isNotEmpty() }?.let {
                        put("parent_fullname", it)
                    }
                    tree.long("depth")?.let { put("depth", it) }
                    moreNode.long("count")?.let { put("count", it) }
                    moreNode.string("cursor").takeIf { it.isNotEmpty() }?.let { put("cursor", it) }
                },
            )
        }
        if (more.length() > 0) meta.put("comment_more", more)
    }

    /**
     * Builds the metadata shared by posts and comments. Flags are copied only when present as real
     * booleans, and strings only when they are non-blank. The score is omitted when it is hidden.
     */
    private fun commonMetadata(value: JSONObject): JSONObject {
        val metadata = JSONObject()
        metadata.put("content_format", "markdown")
        value.string("id").takeIf { it.isNotEmpty() }?.let { metadata.put("fullname", it) }
        val scoreHidden = value.boolean("isScoreHidden")
        scoreHidden?.let { metadata.put("is_score_hidden", it) }
        if (scoreHidden != true) {
            value.long("score")?.let { metadata.put("score", it) }
        }
        for ((source, target) in mapOf(
            "isNsfw" to "is_nsfw",
            "isSpoiler" to "is_spoiler",
            "isArchived" to "is_archived",
            "isLocked" to "is_locked",
            "isStickied" to "is_stickied",
            "isSelfPost" to "is_self_post",
            "isRemoved" to "is_removed",
            "isAdminTakedown" to "is_admin_takedown",
            "isOP" to "is_op",
        )) {
            value.boolean(source)?.let { metadata.put(target, it) }
        }
        for ((source, target) in mapOf(
            "distinguishedAs" to "distinguished_as",
            "removedByCategory" to "removed_by_category",
        )) {
            value.string(source).takeUnless { it.isBlank() }?.let { metadata.put(target, it) }
        }
        value.optJSONObject("authorFlair")?.string("text")?.takeUnless { it.isBlank() }
            ?.let { metadata.put("author_flair", it) }
        value.optJSONArray("awardings")?.takeIf { it.length() > 0 }?.let { metadata.put("awardings", it) }
        value.optJSONObject("tombstone")?.let { metadata.put("tombstone", it) }
        value.optJSONObject("content")?.optJSONArray("richtextMedia")
            ?.takeIf { it.length() > 0 }
            ?.let { metadata.put("richtext_media", it) }
        // A missing editedAt parses to 0 and is not stored.
        parseDate(value.string("editedAt")).takeIf { it > 0 }?.let { metadata.put("edited_at", it) }
        return metadata
    }

    /**
     * Picks the body by precedence: Markdown, then HTML, then preview. For posts only, it appends
     * media blocks and sets the body_* and media_* metadata on meta.
     */
    private fun body(
        value: JSONObject,
        meta: JSONObject,
        allowMedia: Boolean,
    ): String {
        val content = value.optJSONObject("content")
        val markdown = content?.nullableString("markdown")
        val html = content?.nullableString("html")
        val preview = content?.nullableString("preview")
        val text =
            when {
                // In Markdown bodies, richtext media references are swapped for real URLs.
                markdown != null && content != null -> resolveRichtextMedia(markdown, content)
                // HTML goes through the shared Markdown converter. If conversion throws, the raw
                // HTML is escaped and kept as text.
                html != null -> runCatching {
                    htmlToMdAst(html).toMarkdownText()
                }.getOrElse { escapeText(html) }
                preview != null -> escapeText(preview)
                else -> ""
            }
        if (markdown != null || html != null || preview != null) {
            meta.put(
                "body_source",
                when {
                    markdown != null -> "markdown"
                    html != null -> "html"
                    else -> "preview"
                },
            )
            // Only a preview is marked incomplete. body_length counts the text before any media is
            // appended.
            meta.put("body_complete", markdown != null || html != null)
            meta.put("body_length", text.length)
        }
        val media = linkedSetOf<String>()
        if (allowMedia) {
            // Gallery items come first, and each keeps its own caption. The single media object is
            // used only when the gallery gave nothing.
            value.optJSONObject("gallery")?.optJSONArray("items")?.objects()?.forEach { item ->
                mediaBlock(item.optJSONObject("media"), item.string("caption"))?.let(media::add)
            }
            if (media.isEmpty()) {
                mediaBlock(value.optJSONObject("media"))?.let(media::add)
            }
            // outboundLink.url wins over url. Either one must be an http(s) URL with a host.
            val outbound =
                safeUrl(value.optJSONObject("outboundLink")?.string("url").orEmpty())
                    .ifEmpty { safeUrl(value.string("url")) }
            // A link is added only when there is no media, it is not a Reddit link, and the body
            // text does not already contain it.
            if (media.isEmpty() && outbound.isNotEmpty() && !isRedditPermalink(outbound) &&
                !text.contains(outbound)
            ) {
                val path =
                    runCatching {
                        URI(outbound).path.orEmpty().lowercase()
                    }.getOrDefault("")
                // An image extension on the URL path gives an inline image; any other path gives a
                // plain link. Both use fixed labels.
                media.add(
                    if (path.endsWith(".jpg") || path.endsWith(".jpeg") ||
                        path.endsWith(".png") || path.endsWith(".gif") ||
                        path.endsWith(".webp")
                    ) {
                        "![图片](${markdownUrl(outbound)})"
                    } else {
                        "[查看链接](${markdownUrl(outbound)})"
                    },
                )
            }
        }
        // Media here comes from full post data, so it is marked complete, unlike the feed.
        if (media.isNotEmpty()) {
            meta.put("media_markdown", JSONArray(media.toList()))
            meta.put("media_complete", true)
        }
        return RedditRelations.combineBody(text, media.toList())
    }

    /**
     * Ads give null. Video wins over image. The label is the caption, else the still's altText,
     * else a fixed default.
     */
    private fun mediaBlock(
        media: JSONObject?,
        caption: String = "",
    ): String? {
        if (media == null || RedditCaptureFilter.isAd(media)) return null
        val (image, video) = extractMediaUrls(media)
        val label =
            caption.ifEmpty {
                media.optJSONObject("still")?.string("altText").orEmpty()
            }.ifEmpty { "图片" }
        return when {
            video.isNotEmpty() -> videoMarkdown(image, video)
            image.isNotEmpty() -> "![${escapeLabel(label)}](${markdownUrl(image)})"
            else -> null
        }
    }

    /**
     * The image comes from "still" if present, else from the media object itself. The video is the
     * first safe URL among the listed keys, in order.
     */
    private fun extractMediaUrls(media: JSONObject): Pair<String, String> {
        val image = bestImage(media.optJSONObject("still") ?: media)
        val stream = media.optJSONObject("video") ?: media.optJSONObject("streaming")
        val video =
            sequenceOf("fallbackUrl", "mp4Url", "url", "hlsUrl", "dashUrl")
                .map { key -> safeUrl(stream?.string(key).orEmpty()) }
                .firstOrNull { it.isNotEmpty() }
                .orEmpty()
        return image to video
    }

    /**
     * Tries url, then path, then source.url, then the named renditions from largest to smallest.
     * The first safe URL found is returned, else "".
     */
    private fun bestImage(media: JSONObject): String {
        safeUrl(media.string("url")).takeIf { it.isNotEmpty() }?.let { return it }
        safeUrl(media.string("path")).takeIf { it.isNotEmpty() }?.let { return it }
        media.optJSONObject("source")?.let { source -> safeUrl(source.string("url")) }
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }
        return sequenceOf(
            "xxxlarge",
            "xxlarge",
            "xlargePlus720",
            "xlarge",
            "midlarge480",
            "large",
            "medium",
            "small",
        ).mapNotNull { key -> media.optJSONObject(key) }
            .map { safeUrl(it.string("url")) }
            .firstOrNull { it.isNotEmpty() }
            .orEmpty()
    }

    /**
     * With a cover image, the cover becomes a link to the video, followed after a blank line by a
     * plain play link.
     */
    private fun videoMarkdown(
        image: String,
        videoUrl: String,
    ): String =
        if (image.isEmpty()) {
            "[▶ 点击播放视频](${markdownUrl(videoUrl)})"
        } else {
            "[![视频封面](${markdownUrl(image)})](${markdownUrl(videoUrl)})\n\n" +
                "[▶ 点击播放视频](${markdownUrl(videoUrl)})"
        }

    /**
     * Replaces image references whose target is a richtextMedia id. For example, ![cat](m1 "t")
     * with an item m1 that has image u becomes ![cat](u "t"). Unknown ids, ads and items without
     * URLs are left unchanged.
     */
    private fun resolveRichtextMedia(
        markdown: String,
        content: JSONObject,
    ): String {
        val list = content.optJSONArray("richtextMedia")?.objects().orEmpty()
        if (list.isEmpty()) return markdown
        val items =
            list.mapNotNull { item ->
                item.string("id").takeIf { it.isNotEmpty() }?.let { it to item }
            }.toMap()
        if (items.isEmpty()) return markdown
        return RICHTEXT_MEDIA_REGEX.replace(markdown) { match ->
            val item = items[match.groupValues[2]] ?: return@replace match.value
            if (RedditCaptureFilter.isAd(item)) return@replace match.value
            val (image, video) = extractMediaUrls(item)
            when {
                video.isNotEmpty() -> videoMarkdown(image, video)
                image.isNotEmpty() ->
                    "![${match.groupValues[1]}](${markdownUrl(image)}${match.groupValues[3]})"

                else -> match.value
            }
        }
    }

    /**
     * Builds the base record and serialises meta here, so callers must finish the metadata first.
     * The author name is the handle username, else authorInfo.name, else displayName. The avatar
     * is iconSmall, else snoovatarIcon.
     */
    private fun record(
        value: JSONObject,
        raw: RawData,
        id: String,
        type: String,
        meta: JSONObject,
    ): UniversalRecord {
        val authorInfo = value.optJSONObject("authorInfo")
        val handleInfo = authorInfo?.optJSONObject("attributes")?.optJSONObject("redditHandleInfo")
        return UniversalRecord(
            platform = platform,
            recordType = type,
            sourceApp = HOST_APP,
            platformId = id,
            authorId = authorInfo?.string("id").orEmpty(),
            authorName =
                handleInfo?.string("username")?.ifEmpty { null }
                    ?: authorInfo?.string("name").orEmpty().ifEmpty { handleInfo?.string("displayName").orEmpty() },
            authorAvatar =
                safeUrl(authorInfo?.optJSONObject("iconSmall")?.string("url").orEmpty())
                    .ifEmpty { safeUrl(authorInfo?.optJSONObject("snoovatarIcon")?.string("url").orEmpty()) },
            publishTime = parseDate(value.string("createdAt")),
            captureTime = raw.timestamp,
            extraMetadata = meta.toString(),
            contentFormat = RecordBodyFormat.MARKDOWN.storageValue,
        )
    }

    /**
     * Stores only values that parse as non-negative whole numbers. A numeric string such as "12"
     * is accepted; "1.5" or -1 is skipped.
     */
    private fun count(
        source: JSONObject?,
        key: String,
        meta: JSONObject,
        target: String,
    ) {
        val value = source?.long(key)?.takeIf { it >= 0 } ?: return
        meta.put(target, value)
    }

    /**
     * Uses name, or prefixedName without its r/. The r/ strip is applied again in case name
     * carries it.
     */
    private fun subredditMetadata(
        subreddit: JSONObject?,
        meta: JSONObject,
    ) {
        val source = subreddit ?: return
        source.string("name")
            .ifEmpty { source.string("prefixedName").removePrefix("r/") }
            .takeUnless { it.isBlank() }
            ?.let { meta.put("subreddit", it.removePrefix("r/")) }
        source.string("id").takeUnless { it.isBlank() }?.let { meta.put("subreddit_id", it) }
    }

    /**
     * Reverses postId and commentId, so reddit_post_abc becomes t3_abc.
     */
    private fun nativeId(value: String): String =
        value.replaceFirst("reddit_post_", "t3_").replaceFirst("reddit_comment_", "t1_")

    /**
     * Accepts both the native and the internal form; any other string gives "".
     */
    private fun relationId(value: String): String =
        when {
            value.startsWith("t3_") || value.startsWith("reddit_post_") -> postId(value)
            value.startsWith("t1_") || value.startsWith("reddit_comment_") -> commentId(value)
            else -> ""
        }

    /**
     * Returns the input unchanged only for absolute http(s) URLs that have a host; otherwise it
     * returns "".
     */
    private fun safeUrl(value: String): String =
        runCatching {
            val uri = URI(value)
            if (uri.scheme !in setOf("http", "https") || uri.host.isNullOrEmpty()) "" else value
        }.getOrDefault("")

    private fun permalink(value: String): String =
        if (value.startsWith("/") && !value.startsWith("//")) {
            "https://www.reddit.com$value"
        } else if (isRedditPermalink(value)) {
            value
        } else {
            ""
        }

    /**
     * The host must be reddit.com itself or end in .reddit.com, so a host such as notreddit.com
     * fails.
     */
    private fun isRedditPermalink(value: String): Boolean =
        runCatching {
            val uri = URI(value)
            uri.scheme in setOf("http", "https") &&
                (uri.host == "reddit.com" || uri.host?.endsWith(".reddit.com") == true)
        }.getOrDefault(false)

    /**
     * Encodes parentheses and spaces so that a URL cannot close the Markdown link early.
     */
    private fun markdownUrl(value: String): String =
        value.replace("(", "%28").replace(")", "%29").replace(" ", "%20")

    /**
     * Backslash-escapes Markdown syntax characters, so a_b becomes a\_b.
     */
    private fun escapeText(value: String): String = buildString {
        for (char in value) {
            if (char in "\\`*_{}[]<>#!|~") append('\\')
            append(char)
        }
    }

    /**
     * Escapes brackets and backslashes and flattens newlines, so a label stays inside one ![...]
     * alt text.
     */
    private fun escapeLabel(value: String): String =
        value.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]").replace("\n", " ")

    /**
     * Entries in the array that are not objects are skipped.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { index -> optJSONObject(index) }

    private fun JSONObject.string(key: String): String = nullableString(key).orEmpty()

    /**
     * Only real JSON strings count; numbers and JSON null give null.
     */
    private fun JSONObject.nullableString(key: String): String? = opt(key) as? String

    /**
     * Only real JSON booleans count; the string "true" gives null.
     */
    private fun JSONObject.boolean(key: String): Boolean? = opt(key) as? Boolean

    /**
     * Accepts numbers or numeric strings; JSON null or non-numeric text gives null.
     */
    private fun JSONObject.long(key: String): Long? =
        opt(key)?.takeUnless { it == JSONObject.NULL }?.toString()?.toLongOrNull()
}
