package app.backup

import app.common.ComparatorChain
import app.observe.ImmutableDetailRecord
import app.observe.SortOrder
import com.dalvalor.indexrecord.data.model.immutableList

data class QuestionDetailUiState(
    val snapshot: ImmutableDetailRecord,
    val loadState: DownloadStatus = SettingsOption.Default,
    val sort: SortOrder = SortOrder.VOTEUP,
) {
    /**
     * Computed for each instance, so every copy with a different sort re-sorts the snapshot items.
     */
    val items = when (sort) {
        SortOrder.VOTEUP -> snapshot.items.sortedWith(RecordComparator(1))
        else -> snapshot.items.sortedWith(ComparatorChain(4, RecordComparator(0)))
    }.immutableList()
}
