package app.backup

import app.observe.RecordWithItems
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

/** The Douban subject page's state: the subject with its stored items, and the load state. */
class DoubanSubjectData(
    val snapshot: RecordWithItems,
    val loading: LoadStatus,
) {
    val metadata = DoubanSubjectMetadata(snapshot.record)
}
