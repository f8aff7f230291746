/*
 * Renders the detail view of one record together with its stored comments, flattened into a single
 * ordered list of rows. DetailContent gets a RecordViewModel keyed by the record and reads its
 * snapshot, which holds the record, its related comments, an optional parent record and extras.
 * From that snapshot it removes duplicate comments, derives a like count for each comment to sort
 * by, and orders the comments into threads. It then works out the reply-section message and the
 * source link, and passes everything to DetailTopBar, DetailBody and an optional ReplySheet.
 */
package app.stats

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.RecordViewModel
import app.lambdas.DetailNavigator
import app.metadata.EngagementMetadata
import app.metadata.PlatformMetadata
import app.metadata.PostSummary
import app.metadata.RecordContentType
import app.metadata.ReplySectionPresentation
import app.metadata.StatisticKind
import app.metadata.resolveSourceLink
import app.ui.content.CommentSort
import app.stats.FieldExtractor.readCount as longField
import app.stats.FieldExtractor.readLong as integerField
import app.stats.JsonFieldReader.parseObject as parseJsonObject
import app.stats.JsonFieldReader.readDouble as numberField
import app.stats.JsonFieldReader.readString as stringField
import app.stats.RecordReactions.buildReactions as recordStatistics
import app.stats.RecordTraversal.collectRows as appendCommentThread
import app.stats.RecordTraversal.sortChildren as selectComments
import app.stats.recordTraits as buildRecordFlags
import app.ui.content.RecordDetailCommentRow
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.replyTarget

/**
 * Abstract base whose subclasses define filterItems, which takes a string key and a list of
 * nullable items and returns a list.
 */
abstract class DetailScreen {
    abstract fun filterItems(key: String, items: List<Any?>): List<Any?>
}

/**
 * Composable entry point; the record and callbacks come from the caller, but every section below
 * reads the view model's snapshot record rather than the record parameter.
 */
@Composable
fun DetailContent(
    record: UniversalRecord,
    onBack: () -> Unit,
    onItemClick: ((RecordContent) -> Unit)?,
    navigator: DetailNavigator?,
) {
    // rememberSaveable keeps the chosen sort across configuration changes, and the sort starts at
    // the first CommentSort entry.
    var commentSort by rememberSaveable { mutableStateOf(CommentSort.entries.first()) }
    // Plain remember, so an open reply sheet and its position are lost when the composition is
    // recreated; an empty list means the sheet is closed.
    var replySheetItems by remember { mutableStateOf<List<RecordContent>>(emptyList()) }
    var replySheetIndex by remember { mutableStateOf(0) }
    // The key combines platform and platformId, so each record gets its own RecordViewModel in the
    // same store. The initializer runs only when no view model exists for that key, so a later
    // record parameter with the same key does not reach it.
    val viewModel: RecordViewModel = viewModel(key = "detail:${record.platform}:${record.platformId}") {
        RecordViewModel(record)
    }
    val uiState by viewModel.uiState.collectAsState()
    val isLoading by viewModel.loadState.collectAsState()
    // This is the snapshot's record, not the record parameter; the comment ordering, counts and
    // link below all use it.
    val detailRecord = uiState.snapshot.record
    val allComments = uiState.snapshot.relations
    // Rebuilt only when the comment list, the sort or the detail record's id, platform or type
    // changes; other snapshot updates reuse the cached rows.
    val comments = remember(
        allComments,
        commentSort,
        detailRecord.platformId,
        detailRecord.platform,
        detailRecord.recordType,
    ) {
        // distinctBy keeps the first comment seen for each identity, and both maps below are built
        // from this deduplicated list.
        val distinct = allComments.distinctBy { it.identity }
        val byIdentity = distinct.associateBy { it.identity }
        // Comments with no reply target are grouped under a null key; the thread builder looks up
        // each parent's replies in this map.
        val repliesByTarget = distinct.groupBy { it.replyTarget() }
        // Like counts used for sorting, keyed by comment identity.
        val likesById = distinct.associateBy({ it.identity }) { content ->
            val extraMetadata = content.extraMetadata
            val platform = content.platform
            val values = parseJsonObject(extraMetadata)
            values.size()
            // Each platform reads its counts from that platform's own metadata key names, passing
            // several candidate names where the metadata may use more than one. Platforms not
            // listed, including reddit, get an EngagementMetadata built with no arguments.
            val engagement = when (platform) {
                "threads" -> EngagementMetadata(
                    likeCount = longField(values, "like_count", "likeCount"),
                    replyCount = longField(values, "reply_count", "comment_count", "commentCount"),
                    repostCount = longField(values, "repost_count", "repostCount"),
                    quoteCount = longField(values, "quote_count"),
                    shareCount = longField(values, "reshare_count"),
                    viewCount = longField(values, "view_count", "views_count", "viewCount"),
                )
                "douban" -> EngagementMetadata(
                    likeCount = longField(values, "like_count", "voteup_count", "vote_count", "useful_count"),
                    replyCount = longField(values, "comment_count"),
                    repostCount = longField(values, "reshares_count", "retweet_count"),
                    favoriteCount = longField(values, "favlists_count"),
                )
                "twitter" -> EngagementMetadata(
                    likeCount = longField(values, "like_count", "likeCount"),
                    replyCount = longField(values, "reply_count", "comment_count", "commentCount"),
                    repostCount = longField(values, "retweet_count", "repost_count", "repostCount"),
                    bookmarkCount = longField(values, "bookmark_count", "bookmarkCount"),
                    viewCount = longField(values, "views_count", "viewCount"),
                )
                "xiaoheihe" -> EngagementMetadata(
                    likeCount = longField(values, "link_award_num", "like_count", "up"),
                    replyCount = longField(values, "comment_num", "reply_count", "child_num"),
                    favoriteCount = longField(values, "favour_count", "favlists_count"),
                )
                "bluesky" -> EngagementMetadata(
                    likeCount = longField(values, "like_count", "likeCount"),
                    replyCount = longField(values, "reply_count", "replyCount"),
                    repostCount = longField(values, "repost_count", "repostCount"),
                    quoteCount = longField(values, "quote_count", "quoteCount"),
                    bookmarkCount = longField(values, "bookmark_count", "bookmarkCount"),
                )
                "nga" -> EngagementMetadata(
                    likeCount = longField(values, "vote_good"),
                    replyCount = longField(values, "replies"),
                )
                "hupu" -> EngagementMetadata(
                    likeCount = longField(values, "lights", "light_count"),
                    replyCount = longField(values, "replies", "reply_count"),
                )
                "tieba" -> EngagementMetadata(
                    likeCount = longField(values, "agree_count"),
                    replyCount = longField(values, "reply_count"),
                    favoriteCount = longField(values, "favlists_count"),
                )
                "weibo" -> EngagementMetadata(
                    likeCount = longField(values, "like_count", "likeCount"),
                    replyCount = longField(values, "comment_count", "commentCount"),
                    repostCount = longField(values, "retweet_count", "repost_count", "repostCount"),
                    viewCount = longField(values, "views_count", "viewCount"),
                )
                "zhihu" -> EngagementMetadata(
                    likeCount = longField(values, "voteup_count"),
                    commentLikeCount = longField(values, "like_count"),
                    replyCount = longField(values, "comment_count"),
                    commentReplyCount = longField(values, "child_comment_count"),
                    dislikeCount = longField(values, "dislike_count"),
                    favoriteCount = longField(values, "favlists_count"),
                )
                "bilibili" -> EngagementMetadata(
                    likeCount = longField(values, "like"),
                    replyCount = longField(values, "reply"),
                    viewCount = longField(values, "view"),
                    favoriteCount = longField(values, "favorite"),
                    shareCount = longField(values, "share"),
                )
                "coolapk" -> EngagementMetadata(
                    likeCount = longField(values, "likenum", "like_count"),
                    replyCount = longField(values, "replynum", "comment_count"),
                    favoriteCount = longField(values, "favnum", "favlists_count"),
                    shareCount = longField(values, "share_num", "share_count"),
                )
                "netease" -> EngagementMetadata(
                    likeCount = longField(values, "like"),
                    replyCount = longField(values, "reply"),
                    viewCount = longField(values, "view"),
                    favoriteCount = longField(values, "favorite"),
                    shareCount = longField(values, "share"),
                )
                else -> EngagementMetadata()
            }
            if (platform == "zhihu") {
                val questionId = stringField(values, "question_id").trim().ifBlank { null }
                if (questionId != null) {
                    RecordIdentity.of("zhihu", "zhihu_question_$questionId")
                }
                stringField(values, "excerpt")
                stringField(values, "title_image")
                stringField(values, "author_headline")
                stringField(values, "ip_info").isBlank()
            }
            if (platform == "douban") {
                stringField(values, "intro")
                stringField(values, "card_subtitle")
                stringField(values, "title_image")
                stringField(values, "group_name")
                val subjectId = stringField(values, "subject_id")
                val subjectType = stringField(values, "subject_type").trim()
                val trimmedSubjectId = subjectId.trim().ifBlank { null }
                if (trimmedSubjectId != null) {
                    RecordIdentity.of(
                        "douban",
                        if (subjectType.isBlank()) "douban_$trimmedSubjectId" else "douban_${subjectType}_$trimmedSubjectId",
                    )
                }
                stringField(values, "subject_title")
                stringField(values, "ip_info").isBlank()
                numberField(values, "star_count")?.takeIf {
                    val rating = it.toDouble()
                    rating > 0.0 && rating <= 5.0
                } ?: numberField(values, "rating_value")?.takeIf { it.toDouble() in 0.0..5.0 }
            }
            if (platform == "tieba") {
                TiebaMetadata(values)
            }
            // Reddit comments take their sort value from PostSummary rather than from
            // EngagementMetadata.
            val redditSummary = if (platform == "reddit") PostSummary(values) else null
            if (platform == "coolapk") {
                stringField(values, "device_title")
                stringField(values, "ttitle")
                stringField(values, "feed_type")
                stringField(values, "message_cover")
                numberField(values, "rating_score")
            }
            if (platform == "hupu") {
                stringField(values, "forum_name")
                stringField(values, "fid")
                stringField(values, "floor")
                stringField(values, "location")
            }
            if (platform == "xiaoheihe") {
                stringField(values, "ip_location")
                stringField(values, "floor")
                stringField(values, "link_id")
                integerField(values, "battery_count")
            }
            if (platform == "bilibili") {
                stringField(values, "cover")
                integerField(values, "duration")
                integerField(values, "danmaku")
                integerField(values, "coin")
                values.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
                    element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
                }
            }
            if (platform == "netease") {
                stringField(values, "cover")
                stringField(values, "album_name")
                stringField(values, "radio_name")
                integerField(values, "duration")
                stringField(values, "ip_location")
                values.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
                    element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
                }
            }
            // This value is what the sort sees: the reddit score, or otherwise commentLikeCount.
            // Among the branches above, only zhihu sets commentLikeCount explicitly, from
            // "like_count"; other platforms keep EngagementMetadata's default.
            val likes = if (redditSummary != null) redditSummary.score else engagement.commentLikeCount
            redditSummary?.commentCount
            likes
        }
        // Direct replies to the record come first, then replies whose parent is missing, then the rest.
        val directReplies = repliesByTarget[detailRecord.identity] ?: emptyList()
        // All three passes below share ordered and visited, so a comment added to a thread in one
        // pass is skipped by the later passes.
        val ordered = ArrayList<RecordDetailCommentRow>()
        // Seeding visited with the record's own identity keeps the record from appearing as a row
        // of its own thread.
        val visited = mutableSetOf(detailRecord.identity)
        // selectComments orders each group by commentSort using likesById. appendCommentThread
        // then appends that comment's rows to ordered, using the reply map to place the comment's
        // replies.
        for (content in selectComments(commentSort, likesById, directReplies)) {
            appendCommentThread(visited, ordered, repliesByTarget, commentSort, likesById, content)
        }
        // An orphan is an unvisited comment whose reply target is not any comment in the list,
        // which also covers a null target. A reply whose parent was never stored is therefore
        // still shown.
        val orphans = distinct.filter {
            it.identity !in visited && !byIdentity.containsKey(it.replyTarget())
        }
        for (content in selectComments(commentSort, likesById, orphans)) {
            // The first storage id of the missing parent is passed to appendCommentThread, or an
            // empty string when there is no target or it has no ids.
            val parentId = content.replyTarget()?.storageIds()?.firstOrNull() ?: ""
            appendCommentThread(visited, ordered, repliesByTarget, commentSort, likesById, content, parentId)
        }
        // This catches comments whose parent exists but was never reached. For example, if A
        // replies to B and B replies to A, neither is a direct reply nor an orphan, so both land
        // here.
        val remaining = distinct.filter { it.identity !in visited }
        for (content in selectComments(commentSort, likesById, remaining)) {
            appendCommentThread(visited, ordered, repliesByTarget, commentSort, likesById, content)
        }
        // The rows in insertion order become the remembered comments list.
        ordered
    }
    // This counts the ordered rows, which can include replies nested under threads, not only
    // top-level comments.
    val commentCount = comments.size
    val detailMetadata = PlatformMetadata(detailRecord.extraMetadata, detailRecord.platform)
    // The platform's reported reply count is the value of the first REPLY statistic, or null when
    // none is produced.
    val replyCount = recordStatistics(detailRecord, RecordContentType.DETAIL, detailMetadata)
        .firstOrNull { it.kind == StatisticKind.REPLY }
        ?.value
    // Only reddit metadata supplies a next-page flag here, so this is null for other platforms.
    val hasMoreComments = detailMetadata.redditMetadata?.commentsHasNextPage
    // The message is set only when there are no rows. If the record type does not support local
    // replies, the first message is used. If the platform's count is unknown, non-zero, or more
    // reddit pages exist, the message says no replies were collected yet. For example, replyCount
    // 0 with hasMoreComments true still gives that message. Only replyCount 0 with no further page
    // says the platform itself reports zero replies.
    val unavailableMessage = if (commentCount > 0) {
        null
    } else if (!buildRecordFlags(detailRecord).supportsLocalReplies) {
        "当前内容类型暂不支持展示本地回复"
    } else if (replyCount == null || replyCount != 0L || hasMoreComments == true) {
        "本地尚未采集到回复"
    } else {
        "平台报告回复数为 0，本地尚无回复记录"
    }
    // The message, row count, reported count and page flag are bundled so DetailBody can render
    // the reply header from one value.
    val replySection = ReplySectionPresentation(unavailableMessage, commentCount, replyCount, hasMoreComments)
    val rawDetailRecord = uiState.snapshot.parentRecord
    val relatedDetailRecord = uiState.snapshot.extras?.record
    // Keyed on the three records so the link is recomputed when any of them changes; the parent
    // record is preferred over the extras record.
    val sourceLink = remember(detailRecord, rawDetailRecord, relatedDetailRecord) {
        resolveSourceLink(detailRecord, uiState.snapshot.parentRecord ?: uiState.snapshot.extras?.record)
    }
    // The lambda is created once, and because it writes delegated state, calling it later still
    // updates the sheet state and triggers recomposition.
    val openReplySheet = remember {
        { items: List<RecordContent>, index: Int ->
            replySheetItems = items
            replySheetIndex = index
        }
    }
    // Zero content insets mean the Scaffold adds no system-bar padding, so the padding passed to
    // DetailBody covers only the top bar.
    Scaffold(
        topBar = { DetailTopBar(detailRecord, onBack, record, sourceLink) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        DetailBody(
            viewModel,
            uiState,
            isLoading,
            navigator,
            detailRecord,
            onItemClick,
            comments,
            commentSort,
            { commentSort = it },
            replySection,
            openReplySheet,
            padding,
        )
    }
    // The sheet stays composed while its item list is non-empty. Dismissing it clears the list,
    // which removes the sheet; the index is left as it is because the next open overwrites it.
    if (replySheetItems.isNotEmpty()) {
        ReplySheet(replySheetItems, replySheetIndex, remember { { replySheetItems = emptyList() } })
    }
}
