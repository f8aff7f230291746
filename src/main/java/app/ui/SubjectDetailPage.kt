/*
 * Draws a subject's detail page from values its caller passes in: a top bar with the title, back
 * button, history and source link, and a lazily built list showing the subject's metadata, a tab
 * row and the records of the chosen tab. Neither composable filters or counts records. The caller
 * supplies allContent, visibleContent and the per-tab counts. Changes of tab or intro expansion go
 * back only through onTabChange and onIntroExpandedChange. The tab row's index comes from
 * DetailTab's ordinal, so the enum's declaration order is also the row's order.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.backup.DoubanSubjectData
import app.backup.RecordViewModel2
import app.binding.ClickAction
import app.binding.ClickCallback
import app.core.EditableLoadStateView
import app.core.OpenSourceLinkButton
import app.core.RecordHistoryScreen
import app.lambdas.DetailNavigator
import app.metadata.ResolvedSourceLink
import app.stats.ExpandableIntro
import app.stats.SubjectCardKt
import app.stats.formatAuthor
import app.stats.formatPublishTime
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.identity

/** The tabs of a subject page: everything, short reviews, reviews, topics. */
enum class DetailTab { All, Reviews, LongReviews, Timeline }

/**
 * Top bar for the subject page; containerColor goes straight into the bar's colors, so the caller
 * decides whether the bar matches the page background.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubjectDetailTopBar(
    metadata: DoubanSubjectMetadata,
    onBack: ClickAction,
    containerColor: Color,
    record: UniversalRecord,
    resolvedLink: ResolvedSourceLink?,
    currentDetailRecord: DetailRecord,
) {
    // The title takes the first non-blank of the subject title, the detail record's title and the
    // record's title. For example, a blank subject title and a detail record titled "X" shows "X".
    // It is cut to one line with an ellipsis.
    TopAppBar(
        title = { Text(metadata.subjectTitle.ifBlank { currentDetailRecord.title.ifBlank { record.title } }, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
        // The record's snapshot history, then its source link.
        actions = {
            RecordHistoryScreen.show(record)
            OpenSourceLinkButton(resolvedLink, record.platform)
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor),
    )
}

/**
 * The subject page's list: the subject card, rating, information, the intro, the tabs with their
 * counts and the stored records of the chosen tab, inside the load-state view whose retry reads
 * the subject again.
 */
@Composable
fun SubjectDetailContent(
    viewModel: RecordViewModel2,
    state: DoubanSubjectData,
    isRetrying: Boolean,
    background: Color,
    paddingValues: PaddingValues,
    navigator: DetailNavigator?,
    metadata: DoubanSubjectMetadata,
    dark: Boolean,
    introExpanded: Boolean,
    onIntroExpandedChange: (Boolean) -> Unit,
    allContent: List<DetailRecord>,
    activeTab: DetailTab,
    onTabChange: (DetailTab) -> Unit,
    shortReviewCount: Int,
    longReviewCount: Int,
    topicCount: Int,
    visibleContent: List<DetailRecord>,
    onOpenRecord: ClickCallback,
    onPreviewImages: (List<String>, Int) -> Unit,
) {
    // The list is composed only inside the load-state view, which gets state.loading and
    // isRetrying and calls viewModel::retry. The scaffold's padding is applied to that view, not
    // inside the list.
    EditableLoadStateView.showLoadState(state.loading, isRetrying, viewModel::retry, Modifier.padding(paddingValues)) {
        // When navigator is non-null it serves as the list's scroll state, so the caller owns the
        // scroll position. Otherwise a state remembered in this composition is used.
        LazyColumn(
            state = navigator ?: rememberLazyListState(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Tapping the card previews only the cover, as a one-image list opened at index 0.
            item { SubjectCardKt.SubjectCard(metadata) { onPreviewImages(listOf(it.coverUrl), 0) } }
            item { SubjectDetailRatingSummary(metadata, Modifier.fillMaxWidth()) }
            item { SubjectDetailInfoCard(metadata) }
            // With a blank intro the item is left out entirely, so the list then has one item
            // fewer.
            if (metadata.intro.isNotBlank()) {
                item {
                    // The toggle always passes the negation of the current flag. Image taps open
                    // the intro's images at the tapped URL's index. A URL not in the list gives
                    // indexOf -1, which is raised to 0, so the preview then starts at the first
                    // image.
                    ExpandableIntro(metadata.intro, introExpanded, { onIntroExpandedChange(!introExpanded) }) { images, url ->
                        onPreviewImages(images, images.indexOf(url).coerceAtLeast(0))
                    }
                }
            }
            item {
                // All is counted from the whole list passed in, while the other three tabs use the
                // caller's counts as given. getValue below cannot fail because every DetailTab
                // entry has a key here.
                val counts = mapOf(
                    DetailTab.All to allContent.size,
                    DetailTab.Reviews to shortReviewCount,
                    DetailTab.LongReviews to longReviewCount,
                    DetailTab.Timeline to topicCount,
                )
                // The highlighted index uses activeTab.ordinal and the tabs are emitted in
                // DetailTab.entries order, so both follow the enum's declaration order.
                PrimaryScrollableTabRow(selectedTabIndex = activeTab.ordinal, edgePadding = 0.dp) {
                    DetailTab.entries.forEach { tab ->
                        Tab(
                            selected = tab == activeTab,
                            onClick = { onTabChange(tab) },
                            text = { Text("${tabLabel(tab)} ${counts.getValue(tab)}") },
                        )
                    }
                }
            }
            // An empty tab shows a single placeholder line, and the items call below then adds
            // nothing.
            if (visibleContent.isEmpty()) {
                item { Text("本地尚未采集到相关内容", style = MaterialTheme.typography.bodyMedium) }
            }
            // Lazy list keys must be unique, so visibleContent must not hold two records whose
            // identity strings are equal.
            items(visibleContent, key = { it.identity.toString() }) { item ->
                Card(Modifier.fillMaxWidth().clickable { onOpenRecord(item) }) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each card shows the formatted author, the title only when it is not
                        // blank, at most four lines of content and the formatted publish time. A
                        // tap anywhere on the card opens the record.
                        Text(formatAuthor(item.authorName), style = MaterialTheme.typography.labelLarge)
                        if (item.title.isNotBlank()) Text(item.title, style = MaterialTheme.typography.titleSmall)
                        Text(item.content, maxLines = 4, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                        Text(formatPublishTime(item.publishTime), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Labels for the tab row, each followed there by its count. The when is exhaustive over DetailTab,
 * so a new entry needs a label here and a count in the map above.
 */
private fun tabLabel(tab: DetailTab): String = when (tab) {
    DetailTab.All -> "全部"
    DetailTab.Reviews -> "短评"
    DetailTab.LongReviews -> "评论"
    DetailTab.Timeline -> "话题"
}
