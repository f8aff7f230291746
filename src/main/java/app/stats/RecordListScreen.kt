/*
 * Renders the home record list. RecordListContent folds runs of adjacent Zhihu answer or Douban
 * interest records that share an owner into single group items. It then lays out a top bar with a
 * filter button, an optional sync banner, a stats panel, a keyed lazy list and a scroll-to-top
 * button. The private recordGroupPresentation extension parses a record's extraMetadata and
 * decides whether, and under which owner, title and label, the record can join a group. Grouping
 * runs inside remember(records), so it repeats only when a new records list arrives. Every tap
 * leaves through onItemClick with a single UniversalRecord.
 */
package app.stats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.backup.HomeFilter
import app.compose.list.AnswerGroupListItem
import app.compose.list.InterestGroupItem
import app.compose.list.RecordListItem
import app.metadata.DoubanSubject as DoubanMetadata
import app.metadata.HomeRecordGroupPresentation
import app.metadata.RecordKind
import app.metadata.PostSummary as RedditMetadata
import app.metadata.ZhihuQuestion as ZhihuMetadata
import app.sync.RecordSyncProgress
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.directRelation
import kotlinx.coroutines.launch

/**
 * Stateless list body: all data and callbacks come from the caller, and the only local state is
 * the grouped item list, the id list and the scroll-to-top flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordListContent(
    records: List<UniversalRecord>,
    showHeader: Boolean,
    filter: HomeFilter,
    onRefresh: () -> Unit,
    onOpenFilter: () -> Unit,
    listState: LazyListState,
    totalCount: Long,
    syncProgress: RecordSyncProgress,
    onItemClick: (UniversalRecord) -> Unit
) {
    // ── 分组预计算，只在 records 变化时重算 ──
    val items = remember(records) {
        // groups runs parallel to records, index for index; any record that is not a Zhihu answer
        // or a Douban interest, or whose owner cannot be resolved, gets null and always ends up as
        // a single RecordListItem.
        val groups = records.map { record ->
            when {
                record.platform == "zhihu" && record.recordType == "answer" ->
                    record.recordGroupPresentation(RecordKind.ANSWERS)
                record.platform == "douban" && record.recordType == "interest" ->
                    record.recordGroupPresentation(RecordKind.INTERESTS)
                else -> null
            }
        }

        // Holds three item types (RecordListItem, AnswerGroupListItem, InterestGroupItem), so it
        // is typed Any and both the key and content lambdas below dispatch with is checks.
        val result = mutableListOf<Any>()
        var i = 0
        // Walks records in runs: i is the run start and j ends one past it, so each record is
        // consumed exactly once, by either a group or a single item.
        while (i < records.size) {
            val group = groups[i]

            // 检测连续相同分组所有权
            var j = i + 1
            // A run extends only while the next record's presentation equals the current one in
            // both ownership and kind; a null group stops it at once. Records for the same owner
            // separated by another record form separate runs. Example: A1(q1), A2(q1), B(none),
            // A3(q1) gives a group of A1 and A2, then B alone, then A3 alone.
            while (j < records.size && group != null
                && groups[j]?.ownership == group.ownership
                && groups[j]?.kind == group.kind) {
                j++
            }

            val groupCount = j - i
            // A run of one is not grouped, so a lone answer or interest shows as a normal card.
            if (group != null && groupCount >= 2) {
                // The run is reversed, so the record that comes last in list order becomes the
                // first entry of the group. In the example, the group holds A2, A1.
                val groupedRecords = records.subList(i, j).reversed()
                // This id, A2's in the example, is stored on the group item and becomes part of
                // its list key below.
                val newestId = groupedRecords.first().id
                when (group.kind) {
                    RecordKind.ANSWERS -> {
                        result.add(AnswerGroupListItem(
                            questionId = group.ownership.contentId,
                            questionTitle = group.title,
                            records = groupedRecords,
                            newestId = newestId
                        ))
                    }
                    RecordKind.INTERESTS -> {
                        result.add(InterestGroupItem(
                            subjectKey = group.ownership.contentId,
                            subjectTitle = group.title,
                            typeLabel = group.comment,
                            interests = groupedRecords,
                            firstId = newestId
                        ))
                    }
                }
                // Jumping i to j skips every record already absorbed into the group.
                i = j
            } else {
                result.add(RecordListItem(records[i]))
                i++
            }
        }
        result
    }

    // ── 提取统计需要的稳定数据：只取 Long ID 列表 ──
    val recordIds = remember(records) { records.map { it.id } }

    // ── 列表滚动用的协程作用域与回到顶部状态 ──
    val scope = rememberCoroutineScope()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every change of
    // firstVisibleItemIndex while scrolling.
    val showScrollToTop = remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }

    // Zero content insets mean the Scaffold reserves no system-bar space itself; padding carries
    // only what its top bar takes.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("首页") },
                actions = {
                    TextButton(onClick = onOpenFilter) {
                        Icon(
                            Icons.Default.FilterAlt,
                            contentDescription = "筛选",
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        // The label switches to the "filtered" text whenever filter.any is true,
                        // so the bar shows that a filter is active even with the dialog closed.
                        Text(if (filter.any) "已筛选" else "筛选")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The sync banner is shown only when showHeader is true; the stats panel and list
            // below always render.
            if (showHeader) {
                SyncProgressBanner(progress = syncProgress, onRefresh = onRefresh)
            }
            // The panel receives only ids. A tap on one is resolved back to a record by a linear
            // search of the current records, and an id no longer present does nothing.
            SimpleStatsPanel(
                totalCount = totalCount,
                recordIds = recordIds,
                getItem = { recordId ->
                    records.find { it.id == recordId }?.let { onItemClick(it) }
                }
            )
            Box(modifier = Modifier.fillMaxSize()) {
                // Single cards are keyed by their record id. Group keys combine the owner's
                // contentId with the id of the first record in the reversed run, so a group's key
                // changes when its end record changes. The else branch returns the index for any
                // other type, though only the three item types are added above. A group tap calls
                // reversed().last() on the records it is handed; for a group built here, that is
                // its first entry, the record whose id was stored as newestId.
                InfiniteList(
                    itemCount = items.size,
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    itemKey = { index ->
                        when (val item = items[index]) {
                            is RecordListItem -> item.record.id
                            is AnswerGroupListItem -> "group_${item.questionId}_${item.newestId}"
                            is InterestGroupItem -> "subject_${item.subjectKey}_${item.firstId}"
                            else -> index
                        }
                    }
                ) { index ->
                    when (val item = items[index]) {
                        is RecordListItem ->
                            RecordListCard(record = item.record) { onItemClick(item.record) }
                        is AnswerGroupListItem ->
                            AnswerGroupCard(group = item) { group ->
                                onItemClick(group.records.reversed().last())
                            }
                        is InterestGroupItem ->
                            InterestGroupCard(group = item) { group ->
                                onItemClick(group.interests.reversed().last())
                            }
                    }
                }
                // The button appears once the first visible item is past index 0; its click
                // animates back to item 0 in the composition's coroutine scope.
                if (showScrollToTop.value) {
                    SmallFloatingActionButton(
                        onClick = { scope.launch { listState.animateScrollToItem(0) } },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(16.dp)
                    ) {
                        Icon(Icons.Default.KeyboardArrowUp, contentDescription = "回到顶部")
                    }
                }
            }
        }
    }
}

/**
 * 解析记录元数据：知乎回答按所属问题、豆瓣短评按所属条目生成分组信息，
 * 无法确定归属时返回 null。
 */
private fun UniversalRecord.recordGroupPresentation(kind: RecordKind): HomeRecordGroupPresentation? {
    // extraMetadata is parsed into a JSON object whose fields feed the per-platform metadata
    // wrappers and the grouping decision below.
    val values = JsonFieldReader.parseObject(extraMetadata)
    values.size()
    when (platform) {
        "threads" -> {
            FieldExtractor.readCount(values, "like_count", "likeCount")
            FieldExtractor.readCount(values, "reply_count", "comment_count", "commentCount")
            FieldExtractor.readCount(values, "repost_count", "repostCount")
            FieldExtractor.readCount(values, "quote_count")
            FieldExtractor.readCount(values, "reshare_count")
            FieldExtractor.readCount(values, "view_count", "views_count", "viewCount")
        }
        "douban" -> {
            FieldExtractor.readCount(values, "like_count", "voteup_count", "vote_count", "useful_count")
            FieldExtractor.readCount(values, "comment_count")
            FieldExtractor.readCount(values, "reshares_count", "retweet_count")
            FieldExtractor.readCount(values, "favlists_count")
        }
        "twitter" -> {
            FieldExtractor.readCount(values, "like_count", "likeCount")
            FieldExtractor.readCount(values, "reply_count", "comment_count", "commentCount")
            FieldExtractor.readCount(values, "retweet_count", "repost_count", "repostCount")
            FieldExtractor.readCount(values, "bookmark_count", "bookmarkCount")
            FieldExtractor.readCount(values, "views_count", "viewCount")
        }
        "xiaoheihe" -> {
            FieldExtractor.readCount(values, "link_award_num", "like_count", "up")
            FieldExtractor.readCount(values, "comment_num", "reply_count", "child_num")
            FieldExtractor.readCount(values, "favour_count", "favlists_count")
        }
        "bluesky" -> {
            FieldExtractor.readCount(values, "like_count", "likeCount")
            FieldExtractor.readCount(values, "reply_count", "replyCount")
            FieldExtractor.readCount(values, "repost_count", "repostCount")
            FieldExtractor.readCount(values, "quote_count", "quoteCount")
            FieldExtractor.readCount(values, "bookmark_count", "bookmarkCount")
        }
        "nga" -> {
            FieldExtractor.readCount(values, "vote_good")
            FieldExtractor.readCount(values, "replies")
        }
        "hupu" -> {
            FieldExtractor.readCount(values, "lights", "light_count")
            FieldExtractor.readCount(values, "replies", "reply_count")
        }
        "tieba" -> {
            FieldExtractor.readCount(values, "agree_count")
            FieldExtractor.readCount(values, "reply_count")
            FieldExtractor.readCount(values, "favlists_count")
        }
        "weibo" -> {
            FieldExtractor.readCount(values, "like_count", "likeCount")
            FieldExtractor.readCount(values, "comment_count", "commentCount")
            FieldExtractor.readCount(values, "retweet_count", "repost_count", "repostCount")
            FieldExtractor.readCount(values, "views_count", "viewCount")
        }
        "zhihu" -> {
            FieldExtractor.readCount(values, "voteup_count")
            FieldExtractor.readCount(values, "like_count")
            FieldExtractor.readCount(values, "comment_count")
            FieldExtractor.readCount(values, "child_comment_count")
            FieldExtractor.readCount(values, "dislike_count")
            FieldExtractor.readCount(values, "favlists_count")
        }
        "bilibili" -> {
            FieldExtractor.readCount(values, "like")
            FieldExtractor.readCount(values, "reply")
            FieldExtractor.readCount(values, "view")
            FieldExtractor.readCount(values, "favorite")
            FieldExtractor.readCount(values, "share")
        }
        "coolapk" -> {
            FieldExtractor.readCount(values, "likenum", "like_count")
            FieldExtractor.readCount(values, "replynum", "comment_count")
            FieldExtractor.readCount(values, "favnum", "favlists_count")
            FieldExtractor.readCount(values, "share_num", "share_count")
        }
        "netease" -> {
            FieldExtractor.readCount(values, "like")
            FieldExtractor.readCount(values, "reply")
            FieldExtractor.readCount(values, "view")
            FieldExtractor.readCount(values, "favorite")
            FieldExtractor.readCount(values, "share")
        }
        else -> {}
    }
    // Metadata wrappers are built only for their own platform, so zhihu and douban are null
    // elsewhere. INTERESTS grouping depends on douban being non-null.
    val zhihu = if (platform == "zhihu") ZhihuMetadata(values) else null
    val douban = if (platform == "douban") DoubanMetadata(values) else null
    if (platform == "tieba") {
        TiebaMetadata(values)
    }
    if (platform == "reddit") {
        RedditMetadata(values)
    }
    if (platform == "coolapk") {
        JsonFieldReader.readString(values, "device_title")
        JsonFieldReader.readString(values, "ttitle")
        JsonFieldReader.readString(values, "feed_type")
        JsonFieldReader.readString(values, "message_cover")
        JsonFieldReader.readDouble(values, "rating_score")
    }
    if (platform == "hupu") {
        JsonFieldReader.readString(values, "forum_name")
        JsonFieldReader.readString(values, "fid")
        JsonFieldReader.readString(values, "floor")
        JsonFieldReader.readString(values, "location")
    }
    if (platform == "xiaoheihe") {
        JsonFieldReader.readString(values, "ip_location")
        JsonFieldReader.readString(values, "floor")
        JsonFieldReader.readString(values, "link_id")
        FieldExtractor.readLong(values, "battery_count")
    }
    if (platform == "bilibili") {
        JsonFieldReader.readString(values, "cover")
        FieldExtractor.readLong(values, "duration")
        FieldExtractor.readLong(values, "danmaku")
        FieldExtractor.readLong(values, "coin")
        values.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
            element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
        }
    }
    if (platform == "netease") {
        JsonFieldReader.readString(values, "cover")
        JsonFieldReader.readString(values, "album_name")
        JsonFieldReader.readString(values, "radio_name")
        FieldExtractor.readLong(values, "duration")
        JsonFieldReader.readString(values, "ip_location")
        values.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { element ->
            element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
        }
    }

    // Owner resolution prefers the record's direct relation and falls back to the identity parsed
    // from metadata. When neither yields a target, null is returned and the record stays
    // ungrouped.
    return when (kind) {
        RecordKind.ANSWERS -> {
            val target = (directRelation() as? RecordRelation.AnswerToQuestion)?.target
                ?: zhihu?.identity
                ?: return null
            // A blank record title becomes the "untitled" placeholder. ANSWERS groups carry an
            // empty comment, so they have no type label.
            HomeRecordGroupPresentation(target, kind, if (!title.isBlank()) title else "无标题", "")
        }
        RecordKind.INTERESTS -> {
            // Interest grouping needs Douban metadata, so the function returns null at once for
            // any other platform.
            if (douban == null) return null
            val target = (directRelation() as? RecordRelation.BelongsToSubject)?.target
                ?: douban.identity
                ?: return null
            // Known subject types map to fixed per-type review labels. Otherwise the text after
            // the full-width colon in the title is used, and if that is missing or blank, the
            // generic review label. Example: with an unknown type, a title of "Dune：Want to read"
            // gives the label "Want to read".
            val label = when (douban.subjectType) {
                "tv" -> "剧集短评"
                "book" -> "图书短评"
                "game" -> "游戏短评"
                "drama" -> "舞台剧短评"
                "movie" -> "电影短评"
                "music" -> "音乐短评"
                else -> title.takeIf { it.contains("：") }
                    ?.substringAfter("：")?.trim()
                    ?.takeIf { !it.isBlank() }
                    ?: "短评"
            }
            // The subject title from metadata wins. When it is blank, the part of the record title
            // before the full-width colon is used, or the whole title if there is no colon.
            // "Dune：Want to read" yields "Dune", and a still-blank result becomes the "untitled"
            // placeholder.
            var subjectTitle = douban.subjectTitle.trim()
            if (subjectTitle.isBlank()) {
                val fromTitle = title.substringBefore("：", title).trim()
                subjectTitle = if (!fromTitle.isBlank()) fromTitle else "无标题"
            }
            // The label goes into the fourth slot, which the list reads back as group.comment and
            // shows as typeLabel on the InterestGroupItem.
            HomeRecordGroupPresentation(target, kind, subjectTitle, label)
        }
    }
}

/**
 * Plain equality test on two Ints.
 */
fun sameValue(a: Int, b: Int): Boolean = a == b
