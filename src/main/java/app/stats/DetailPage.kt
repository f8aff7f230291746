/*
 * Renders the detail screen for one record: a view model keyed by the record's platform id
 * supplies the detail state, from which the page derives per-type counts and a tab-filtered
 * content list. The background comes from the cover palette, else the stored header colour, else a
 * fixed grey, and one animated value is shared by the Scaffold and its top bar. An image preview
 * dialog is drawn after the Scaffold whenever the preview list is non-empty.
 */
package app.stats

import android.database.SQLException
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvalor.indexrecord.data.model.UniversalRecord
import app.backup.DoubanSubjectData
import app.backup.RecordViewModel2
import app.binding.ClickAction
import app.binding.ClickCallback
import app.lambdas.DetailNavigator
import app.metadata.resolvedSourceLink
import app.palette.ImageIndexMode
import app.palette.PaletteGenerator
import app.palette.isAppDarkTheme
import app.ui.DetailTab
import app.ui.SubjectDetailContent
import app.ui.SubjectDetailTopBar
import app.ui.coverLoadEffect

/**
 * Always throws an android SQLException whose text is the given message after a fixed error-code
 * prefix.
 */
internal fun throwSqlError(message: String) {
    throw SQLException("Error code: 21, message: $message")
}

@Composable
internal fun DetailPage(
    record: UniversalRecord,
    onBack: ClickAction,
    onOpenRecord: ClickCallback,
    navigator: DetailNavigator,
) {
    val sourceRecord = record
    // viewModel(key) returns any existing instance for this key from the current owner, so the
    // initializer runs only the first time a platform id is seen, and a later record with the same
    // platformId reuses the ViewModel built from the earlier record.
    val viewModel: RecordViewModel2 = viewModel(key = "douban-subject:${sourceRecord.platformId}") {
        RecordViewModel2(sourceRecord)
    }
    // The cast throws ClassCastException if detailFlow ever holds a value of another type.
    val state = viewModel.detailFlow.collectAsState().value as DoubanSubjectData
    val isRetrying by viewModel.state.collectAsState()
    val metadata = state.metadata
    val allContent = state.snapshot.items
    // Plain remember, so the preview list and index are lost on configuration change, while the
    // tab and intro flags below use rememberSaveable and are restored.
    var previewImages by remember { mutableStateOf<List<String>>(emptyList()) }
    var previewIndex by remember { mutableStateOf(0) }
    var introExpanded by rememberSaveable { mutableStateOf(false) }
    var activeTab by rememberSaveable { mutableStateOf(DetailTab.All) }
    // Recomputed only when a new allContent instance arrives; these recordType strings must match
    // the ones the tab filters below use.
    val shortReviewCount = remember(allContent) { allContent.count { it.recordType == "interest" } }
    val longReviewCount = remember(allContent) { allContent.count { it.recordType == "review" } }
    val topicCount = remember(allContent) { allContent.count { it.recordType == "topic" } }
    // The when has no else branch, so each DetailTab value needs a case here; for example Reviews
    // keeps only items whose recordType is interest.
    val visibleContent = remember(allContent, activeTab) {
        when (activeTab) {
            DetailTab.All -> allContent
            DetailTab.Reviews -> allContent.filter { it.recordType == "interest" }
            DetailTab.LongReviews -> allContent.filter { it.recordType == "review" }
            DetailTab.Timeline -> allContent.filter { it.recordType == "topic" }
        }
    }
    val dark = isAppDarkTheme()
    val coverUrl = metadata.coverUrl
    val headerBackgroundColor = metadata.headerBackgroundColor
    val context = LocalContext.current
    // The stored header colour (6 or 8 hex digits, optional '#') serves until the cover palette is loaded.
    val cachedCoverScheme = remember(headerBackgroundColor) {
        val hex = headerBackgroundColor.trim().removePrefix("#")
        val isHex = (hex.length == 6 || hex.length == 8) &&
            hex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        // For "#3a5f8c", hex is 3a5f8c and argb 0x3A5F8C, and masking then OR-ing gives opaque
        // 0xFF3A5F8C; an 8-digit value loses its leading alpha byte the same way.
        val argb = if (isHex) hex.toLongOrNull(16) else null
        if (argb != null) {
            PaletteGenerator.textColorsFor((argb and 0xFFFFFFL).toInt() or 0xFF000000.toInt())
        } else {
            null
        }
    }
    // Keyed on coverUrl, so a new URL starts from a fresh null scheme instead of keeping the
    // previous cover's palette.
    val coverSchemeState = remember(coverUrl) { mutableStateOf<ImageIndexMode?>(null) }
    val coverScheme by coverSchemeState
    // The effect restarts, cancelling any earlier load, whenever coverUrl changes. A blank URL
    // skips the load, and a cover that fails to load leaves coverScheme unset.
    LaunchedEffect(coverUrl) {
        coverLoadEffect(context, coverSchemeState, coverUrl)
    }
    val coverDark = isAppDarkTheme()
    // Precedence is the loaded cover palette, then the cached header scheme, then a fixed dark or
    // light grey.
    val targetBackground = remember(coverScheme, cachedCoverScheme, coverDark) {
        val scheme = coverScheme ?: cachedCoverScheme
        when {
            scheme != null -> if (coverDark) scheme.darkColor else scheme.lightColor
            coverDark -> Color(0xFF141414)
            else -> Color(0xFFF7F7F7)
        }
    }
    // Each target change fades over 350 ms, and both the Scaffold and the top bar use this one
    // value so they stay in step.
    val animatedBackground = animateColorAsState(targetBackground, tween(350)).value
    val currentRecord = state.snapshot.record
    val sourceLink = remember(currentRecord) { currentRecord.resolvedSourceLink(null) }
    // Zero content insets mean no system-bar insets are added to paddingValues, which then carry
    // only the top bar's height.
    Scaffold(
        containerColor = animatedBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            SubjectDetailTopBar(
                metadata = metadata,
                onBack = onBack,
                containerColor = animatedBackground,
                record = record,
                resolvedLink = sourceLink,
                currentDetailRecord = currentRecord,
            )
        },
    ) { paddingValues ->
        SubjectDetailContent(
            viewModel = viewModel,
            state = state,
            isRetrying = isRetrying,
            background = animatedBackground,
            paddingValues = paddingValues,
            navigator = navigator,
            metadata = metadata,
            dark = dark,
            introExpanded = introExpanded,
            onIntroExpandedChange = { introExpanded = it },
            allContent = allContent,
            activeTab = activeTab,
            onTabChange = { activeTab = it },
            shortReviewCount = shortReviewCount,
            longReviewCount = longReviewCount,
            topicCount = topicCount,
            visibleContent = visibleContent,
            onOpenRecord = onOpenRecord,
            onPreviewImages = { images, index ->
                previewImages = images
                previewIndex = index
            },
        )
    }
    // Dismissing clears the list, which removes the dialog; previewIndex is left as is until the
    // next onPreviewImages call overwrites it.
    if (previewImages.isNotEmpty()) {
        PicturePreviewUrlsDialog(
            imageUrls = previewImages,
            initialIndex = previewIndex,
            onDismiss = { previewImages = emptyList() },
        )
    }
}
