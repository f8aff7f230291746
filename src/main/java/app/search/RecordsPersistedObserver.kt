package app.search

import com.dalvalor.indexrecord.data.model.UniversalRecord

/** Told of the records that a committed write stored (RecordStorageEvents.observers). */
interface RecordsPersistedObserver {
    fun onRecordsPersisted(records: List<UniversalRecord>)

    /** Told after RecordBackup.clearRecords emptied the record store. */
    fun onDatabaseCleared()
}
