package app.detail

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.backup.HistoryEntry
import app.backup.ImageIndexRow
import app.backup.RecordHistoryViewModel
import app.compose.list.RecordClickHandler
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.toEntity

/**
 * The overlay's page: the top entry of [navigation] (or, while the overlay leaves, the last one
 * shown) with the screen that [ScreenContent] picks for its record. Pushing slides the new page in
 * from the right, popping from the left; back pops. Each entry keeps its saved state and its view
 * models until it is popped and no longer drawn.
 */
@Composable
fun DetailOverlayContent(
    entry: HistoryEntry?,
    visible: Boolean,
    navigation: RecordHistoryViewModel,
    shown: MutableState<HistoryEntry?>,
    mode: ImageIndexRow,
    holder: SaveableStateHolder,
) {
    BackHandler(enabled = visible) { navigation.pop() }
    val target = entry ?: shown.value ?: return
    Surface(Modifier.fillMaxSize()) {
        AnimatedContent(
            targetState = target,
            transitionSpec = {
                val direction = if (mode == ImageIndexRow.POP) -1 else 1
                (slideInHorizontally { it * direction } + fadeIn()) togetherWith
                    (slideOutHorizontally { -it * direction / 3 } + fadeOut())
            },
            contentKey = { it.key },
            label = "DetailOverlayContent",
        ) { current ->
            DisposableEffect(current) {
                current.refCount++
                onDispose {
                    current.refCount--
                    // A popped entry that is no longer drawn releases its view models and state.
                    if (current.popped && current.refCount == 0) {
                        current.viewModelStore.clear()
                        navigation.pendingPops.remove(current)
                        holder.removeState(current.key)
                    }
                }
            }
            holder.SaveableStateProvider(current.key) {
                CompositionLocalProvider(LocalViewModelStoreOwner provides current) {
                    val listState = rememberLazyListState()
                    val open = remember(navigation) { RecordClickHandler(navigation, 2) }
                    // A record opened from inside a screen may be a DetailRecord; the stack holds entities.
                    val onOpen = remember(open) { { record: RecordContent -> open((record as? UniversalRecord) ?: record.toEntity()) } }
                    ScreenContent(current.record, navigation::pop, onOpen, listState, 0, screenKind(current.record))
                        .invoke(currentComposer, 0)
                }
            }
        }
    }
}

/** ScreenContent's kind: 0 a Zhihu question, 2 a Douban subject page, 1 any other record. */
private fun screenKind(record: UniversalRecord): Int = when {
    record.platform == "zhihu" && record.recordType == "question" -> 0
    record.platform == "douban" && record.recordType == "subject" -> 2
    else -> 1
}
