package app.search

import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.launch

/** Hands stored records to the search indexer; while the engine starts, the records wait for it. */
class SearchRecordObserver : RecordsPersistedObserver {
    override fun onRecordsPersisted(records: List<UniversalRecord>) {
        val indexer = SearchRuntime.listener
        if (indexer != null) indexer.indexRecords(records) else SearchRuntime.scope.launch { SearchRuntime.notifyList(records) }
    }

    override fun onDatabaseCleared() {
        val indexer = SearchRuntime.listener
        if (indexer != null) {
            indexer.clear()
        } else {
            SearchRuntime.scope.launch { SearchRuntime.resolveRuntime(); SearchRuntime.listener?.clear() }
        }
    }
}
