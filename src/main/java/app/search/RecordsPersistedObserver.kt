package app.search

import com.dalvalor.indexrecord.data.model.UniversalRecord

/** Told of the records that a committed write stored, and of the store being emptied (RecordStorageEvents.observers). */
interface RecordsPersistedObserver {
    fun onRecordsPersisted(records: List<UniversalRecord>)

    /** The record store was emptied. */
    fun onDatabaseCleared()
}
