package app.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.backup.DetailUiState
import app.backup.RecordViewModel
import app.core.OpenSourceLinkButton
import app.core.RecordHistoryScreen
import app.core.RecordItemCard
import app.core.RelatedRecordCard
import app.core.EditableLoadStateView
import app.detail.RecordEntityCallback
import app.lambdas.DetailNavigator
import app.metadata.RecordBodyPresentation
import app.metadata.RecordStatistic
import app.metadata.ReplySectionPresentation
import app.metadata.ResolvedSourceLink
import app.ui.content.CommentSort
import app.ui.content.RecordDetailCommentRow
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordBodyFormat
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RelatedTargetState
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.identity
import markdown.Markdown

// The parts of the generic detail screen that DetailContent names: top bar, body and reply sheet.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailTopBar(detail: DetailRecord, onBack: () -> Unit, record: UniversalRecord, sourceLink: ResolvedSourceLink?) {
    TopAppBar(
        title = {
            Text(detail.title.ifBlank { detail.authorName.ifBlank { record.platform } }, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
        },
        // The record's snapshot history, then its source link.
        actions = {
            RecordHistoryScreen.show(record)
            OpenSourceLinkButton(sourceLink, record.platform)
        },
    )
}

/**
 * The record (author, time, title, body, statistics), its parent, and the local comment tree with
 * its sort, inside the load-state view whose retry reads the record again.
 */
@Composable
internal fun DetailBody(
    viewModel: RecordViewModel,
    uiState: DetailUiState,
    isLoading: Boolean,
    navigator: DetailNavigator?,
    detail: DetailRecord,
    onItemClick: ((RecordContent) -> Unit)?,
    comments: List<RecordDetailCommentRow>,
    commentSort: CommentSort,
    onSortChange: (CommentSort) -> Unit,
    replySection: ReplySectionPresentation,
    openReplySheet: (List<RecordContent>, Int) -> Unit,
    padding: PaddingValues,
) {
    EditableLoadStateView.showLoadState(uiState.loadState, isLoading, viewModel::retry, Modifier.padding(padding)) {
        LazyColumn(
            state = navigator ?: rememberLazyListState(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { RecordHeader(detail) }
            item { RecordBody(detail) }
            @Suppress("UNCHECKED_CAST")
            val statistics = uiState.entities as List<RecordStatistic>
            if (statistics.isNotEmpty()) item { StatisticsRow(statistics) }
            uiState.snapshot.extras?.let { related ->
                item {
                    val state = when {
                        related.record == null -> RelatedTargetState.MISSING
                        related.isReference -> RelatedTargetState.REFERENCE_ONLY
                        else -> RelatedTargetState.RECORDED
                    }
                    RelatedRecordCard(related.record, related.relation, state, detail.platform, RecordEntityCallback(related.record, onItemClick ?: {}, 0))
                }
            }
            item {
                RecordComposables2.CommentSortBar(replySection.localCount, commentSort, detail.platform, replySection.hasMore, onSortChange)
                replySection.message?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
            itemsIndexed(comments, key = { _, row -> row.record.identity.toString() }) { index, row ->
                RecordComposables2.CommentRow(row, { openReplySheet(comments.map { it.record }, index) }, null)
            }
        }
    }
}

@Composable
private fun RecordHeader(detail: DetailRecord) {
    Column {
        Text(formatAuthor(detail.authorName), style = MaterialTheme.typography.titleSmall)
        Text(formatPublishTime(detail.publishTime), style = MaterialTheme.typography.labelSmall)
        if (recordTraits(detail).hasTitle) {
            Text(detail.title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** A record's body, rendered in its stored format; the body shows no inline images. */
@Composable
internal fun RecordBody(record: RecordContent) {
    val format = RecordBodyFormat.fromStorage(record.contentFormat)
    val body = RecordBodyPresentation(record.content, format.renderingFormat, format.enableMath, null)
    Markdown(
        markdown = body.content,
        modifier = Modifier.fillMaxWidth(),
        scrollable = false,
        contentFormat = body.contentFormat,
        enableMath = body.enableMath,
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StatisticsRow(statistics: List<RecordStatistic>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        statistics.forEach { RecordItemCard(it) }
    }
}

/** A comment row's content: author, time, body and likes; its own record opens from the sheet. */
@Composable
internal fun CommentRowContent(row: RecordDetailCommentRow, record: RecordContent, trailingContent: (@Composable (RecordContent) -> Unit)?) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(formatAuthor(record.authorName), style = MaterialTheme.typography.labelLarge)
            Text(formatDate(record.publishTime, "yyyy-MM-dd HH:mm"), style = MaterialTheme.typography.labelSmall)
        }
        if (row.missingParentId != null) {
            Text("回复的内容未在本地采集", style = MaterialTheme.typography.labelSmall)
        }
        Text(record.content, style = MaterialTheme.typography.bodyMedium)
        trailingContent?.invoke(record)
    }
}

/** The comments as pages, opened at [index]; each page shows the whole comment. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReplySheet(items: List<RecordContent>, index: Int, onDismiss: () -> Unit) {
    val pagerState = rememberPagerState(initialPage = index) { items.size }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        HorizontalPager(pagerState, key = { items[it].identity.toString() }) { page ->
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(formatAuthor(items[page].authorName), style = MaterialTheme.typography.titleSmall)
                RecordBody(items[page])
                Text("${page + 1} / ${items.size}", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
