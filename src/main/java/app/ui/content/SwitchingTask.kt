package app.ui.content

import app.backup.DetailViewModel
import app.backup.HistoryViewModel
import app.backup.RecordCompareViewModel
import app.backup.RecordViewModel
import app.observe.DefaultStoreHolder
import app.observe.GlobalStoreHolder
import app.observe.RecordFlowSource
import app.observe.UniversalRecordRepository
import app.sync2.RecordTask
import com.dalvalor.indexrecord.data.model.identity

/**
 * Deferred action selected by [tag]; each tag runs a different callback on [target] and [payload]
 * (the other tags stand in src/excluded/java/app/ui/content/SwitchingTask.kt). 16, 17, 19: what a
 * detail view model shows (a question with its answers, a record with its comments and parent, a
 * thread with its floors and replies), read inside one read transaction; 18: the snapshot history
 * of a compare view model's record, read again at each change of the store.
 */
class SwitchingTask(
    val target: Any?,
    val tag: Int,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        when (tag) {
            16 -> {
                val record = (payload as DetailViewModel).detail
                val repository = target as GlobalStoreHolder
                return repository.store.callInReadTx(RecordTask(record, 8, repository))
            }
            17 -> {
                val record = (payload as RecordViewModel).record
                val repository = target as UniversalRecordRepository
                val copy = record.copy()
                return repository.store.callInReadTx(RecordTask(repository, 9, copy))
            }
            18 -> {
                val record = (payload as RecordCompareViewModel).record
                val source = target as RecordFlowSource
                val identity = record.identity
                return source.observeRecords(RecordTask(source, 10, identity))
            }
            19 -> {
                val record = (payload as HistoryViewModel).detailRecord
                val repository = target as DefaultStoreHolder
                return repository.store.callInReadTx(RecordTask(repository, 14, record))
            }
            else -> throw IllegalArgumentException("SwitchingTask $tag")
        }
    }
}
