package app.backup

import app.observe.ImmutableDetailRecord
import app.observe.SortOrder
import app.observe.ZhihuAnswerRef
import com.dalvalor.indexrecord.data.model.immutableList

data class QuestionDetailUiState(
    val snapshot: ImmutableDetailRecord,
    val loadState: LoadStatus = LoadingState,
    val sort: SortOrder = SortOrder.VOTEUP,
) {
    /**
     * The answer refs (the snapshot's tags), computed for each instance, so every copy with a
     * different sort re-sorts them: most upvoted or newest first, ties by answer id.
     */
    @Suppress("UNCHECKED_CAST")
    val items = when (sort) {
        SortOrder.VOTEUP -> (snapshot.tags as List<ZhihuAnswerRef>).sortedWith(compareByDescending<ZhihuAnswerRef> { it.voteupCount }.thenBy { it.id })
        else -> (snapshot.tags as List<ZhihuAnswerRef>).sortedWith(compareByDescending<ZhihuAnswerRef> { it.createdTimeSec }.thenBy { it.id })
    }.immutableList()
}
