package app.common

import app.backup.DetailViewModel
import app.backup.HistoryViewModel
import app.backup.RecordViewModel
import app.observe.DefaultStoreHolder
import app.observe.GlobalStoreHolder
import app.observe.UniversalRecordRepository
import app.sync2.RecordTask

/**
 * Reads what a detail view model shows, selected by [tag], from [target] (the store holder) for
 * [payload] (the view model), inside one read transaction. 16: a question with its answers,
 * 17: a record with its comments and parent, 19: a thread with its floors and replies.
 */
class LoaderSource(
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
            else -> {
                val record = (payload as HistoryViewModel).detailRecord
                val repository = target as DefaultStoreHolder
                return repository.store.callInReadTx(RecordTask(repository, 14, record))
            }
        }
    }
}

typealias CollectionLoader = LoaderSource
