package app.thread.ui

import B.G_2
import androidx.compose.runtime.a0_2
import app.backup.DownloadState
import app.backup.RecordSnapshot2
import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PlatformSyncCoroutine(
    val record: UniversalRecord,
    val recordList: ArrayList<UniversalRecord>,
    val listState: G_2,
    val uiStateHolder: a0_2,
    val platformIdState: a0_2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Acts only on comment records while loading is DownloadState.Api.
        if ((uiStateHolder.value as RecordSnapshot2).loading != DownloadState.Api) return
        if (record.recordType != "comment") return

        val index = recordList.indexOfFirst { it.platformId == record.platformId }

        if (index >= 0) {
            // Scrolls to index + 1 only when the list sits exactly at the top.
            if (listState.e.a() == 0 && listState.e.b() == 0) {
                listState.j(index + 1)
            }
        } else return

        platformIdState.value = record.platformId
        // If the coroutine is cancelled during the delay, platformIdState is not reset to null.
        delay(1000L)
        platformIdState.value = null
    }
}
