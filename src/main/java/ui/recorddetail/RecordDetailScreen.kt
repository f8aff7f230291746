/*
 * Renders a record's detail screen. A DetailViewModel is fetched by record key, and its UI state
 * and loading flag are collected. From that snapshot the screen derives the title, tags, sort,
 * question content and the answers. The Scaffold top bar shows the title and a back button. The
 * body shows a spinner while loading, failure text after a failed load, and otherwise a lazy list.
 * That list has a header with the title, tags and sort chips, an optional content card with a
 * divider, and one card per answer. Sort chips call changeSort, and answer cards hand the matching
 * DetailRecord, converted by toEntity, to onOpenAnswer.
 */
package ui.recorddetail

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.DetailViewModel
import app.backup.FailedState
import app.detail.ViewModelFactory
import app.lambdas.DetailNavigator
import app.metadata.LinkResolver
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toEntity
import androidx.compose.foundation.layout.WindowInsets
import app.observe.ZhihuAnswerRef
import app.observe.ZhihuTopicRef

/**
 * onBack and onOpenAnswer are only forwarded to click handlers. navigator serves as the list state
 * and as the click target of the title and answer cards.
 */
@Composable
fun RecordDetailScreen(
    record: UniversalRecord,
    onBack: () -> Unit,
    onOpenAnswer: (UniversalRecord) -> Unit,
    navigator: DetailNavigator,
) {
    // The key ties the ViewModel to this record. For example, platform P and id 42 give
    // question-detail:P:42, so the same record reuses one instance while another record gets its
    // own.
    val viewModel: DetailViewModel = viewModel(
        key = "question-detail:${record.platform}:${record.platformId}",
        factory = ViewModelFactory(record, 0),
    )
    // Both flows are collected as Compose state, so each new value recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val isLoading by viewModel.loadState.collectAsState()
    val state = uiState.snapshot
    val detail = state.record
    val currentQuestionTitle = detail.title
    // The unchecked cast only checks for a Map. A value that is not a DetailRecord fails later,
    // where it is used as one.
    @Suppress("UNCHECKED_CAST")
    val answersById = state.attributes as Map<String, DetailRecord>
    // Keeps the order of uiState.items but only ids present in answersById. This is why getValue
    // in the card click finds an entry.
    val recordDetailAnswers = uiState.items.filter { it.id in answersById }
    // An empty list when the content is blank, which leaves out both the content card and its
    // divider.
    val questionContentItems = listOfNotNull(detail.takeIf { it.content.isNotBlank() })
    @Suppress("UNCHECKED_CAST")
    val currentTags = state.items as List<ZhihuTopicRef>
    val displaySort = uiState.sort
    val detailLinkInput = detail
    // Recomputed only when detail changes by equality, not on every recomposition.
    val detailLink = remember(detailLinkInput) {
        LinkResolver.resolveTarget(detailLinkInput, null)
    }

    Scaffold(
        topBar = {
            DetailTopAppBar(
                title = { OneLineText(currentQuestionTitle, detailLink) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The second argument is the icon's content description, read by
                        // accessibility services.
                        Icon(
                            Icons.Default.ArrowBack,
                            STR_RECORD_DETAIL_BACK,
                            tint = LocalAppColors.current.onSurface,
                        )
                    }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .background(LocalAppColors.current.surface)
        ) {
            // The loading state takes priority. The failure text shows only once loading has ended
            // with the last read failed.
            when {
                // The loading flag is checked first, so a failed state stays hidden while a load
                // is running.
                isLoading -> {
                    Column(Modifier.align(Alignment.Center)) {
                        CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                        Text(STR_RECORD_DETAIL_LOADING_HINT)
                    }
                }
                uiState.loadState is FailedState -> {
                    Text(STR_RECORD_DETAIL_LOAD_FAILED, Modifier.align(Alignment.Center))
                }
                else -> {
                    // Only this branch applies the Scaffold padding, and the spinner and failure
                    // text sit centered in the unpadded box.
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        // navigator is passed as the list state, so scrolling reads and writes
                        // that caller-supplied object.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = navigator,
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // The header shows the title only when it is not blank and the tags
                            // only when any exist, while the sort chip row always shows.
                            item {
                                Column(Modifier.fillMaxWidth()) {
                                    if (currentQuestionTitle.isNotBlank()) {
                                        RichText(
                                            text = currentQuestionTitle,
                                            style = MaterialTheme.typography.titleLarge,
                                            color = LocalAppColors.current.title,
                                            onClick = navigator,
                                            isSelectable = true,
                                        )
                                    }

                                    // With no tags the whole row is skipped, so its top padding is
                                    // not added either.
                                    if (currentTags.isNotEmpty()) {
                                        Row(
                                            Modifier.padding(top = 4.dp),
                                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            currentTags.forEach { topic ->
                                                Text(
                                                    text = topic.name,
                                                    style = MaterialTheme.typography.bodySmall.copy(
                                                        color = LocalAppColors.current.meta
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    // Sort filter chips (question-level)
                                    Row(
                                        Modifier
                                            .fillMaxWidth()
                                            .horizontalScroll(rememberScrollState())
                                            .padding(vertical = 8.dp),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // Each spec splits into a key and a label. A chip is
                                        // selected when its key equals the current sort, and
                                        // tapping it passes that key to changeSort.
                                        NORMAL_SORT_SPECS.forEach { (key, labelRes) ->
                                            FilterChip(
                                                selected = displaySort == key,
                                                onClick = {
                                                    viewModel.changeSort(key)
                                                },
                                                label = { Text(labelRes) },
                                                shape = RoundedCornerShape(50),
                                                colors = FilterChipDefaults.filterChipColors(
                                                    labelColor = MaterialTheme.colorScheme.onSurface
                                                ),
                                                border = null
                                            )
                                        }
                                    }
                                }
                            }
                            // The content card and divider are added together, and only when the
                            // question has non-blank content.
                            if (questionContentItems.isNotEmpty()) {
                                item {
                                    QuestionContentCard(
                                        items = questionContentItems,
                                    )
                                }
                                item {
                                    HorizontalDivider(
                                        Modifier.padding(top = 8.dp, bottom = 4.dp),
                                        color = LocalAppColors.current.divider
                                    )
                                }
                            }
                            // Answer ids are the item keys, so they must be unique in the list or
                            // LazyColumn throws. The click looks up the full DetailRecord by id
                            // before converting it.
                            items(recordDetailAnswers, key = { it.id }) { answer ->
                                RecordDetailAnswerCard(
                                    record = answer,
                                    onClick = { onOpenAnswer.invoke(answersById.getValue(answer.id).toEntity()) },
                                    onNavigator = navigator
                                )
                            }
                        }
                        // Drawn after the list inside the same Box, so it overlays the list's
                        // bottom edge.
                        HorizontalDivider(Modifier.align(Alignment.BottomCenter))
                    }
                }
            }
        }
    }
}
