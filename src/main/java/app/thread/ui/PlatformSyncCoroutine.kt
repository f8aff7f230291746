/*
 * Reacts to a comment record once the snapshot reports Loaded. It finds the first list entry with
 * the same platformId and scrolls to the position after it if the list sits at the very top. It
 * then sets platformIdState to that id for one second before clearing it.
 */
package app.thread.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.backup.Loaded
import app.backup.RecordSnapshot2
import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PlatformSyncCoroutine(
    val record: UniversalRecord,
    val recordList: ArrayList<UniversalRecord>,
    val listState: LazyListState,
    val uiStateHolder: MutableState<*>,
    val platformIdState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Acts only on comment records while loading is Loaded.
        if ((uiStateHolder.value as RecordSnapshot2).loading != Loaded) return
        if (record.recordType != "comment") return

        // When no entry matches, the method returns before platformIdState is set.
        val index = recordList.indexOfFirst { it.platformId == record.platformId }

        if (index >= 0) {
            if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0) {
                listState.scrollToItem(index + 1)
            }
        } else return

        platformIdState.value = record.platformId
        // If the scope is cancelled during the delay, delay throws and the clearing line never
        // runs, leaving the id set.
        delay(1000L)
        platformIdState.value = null
    }
}
