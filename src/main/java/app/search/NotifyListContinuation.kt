/*
 * Waits for engine startup, then passes the records to any registered listener's indexRecords.
 */
package app.search

import com.dalvalor.indexrecord.data.model.UniversalRecord

internal suspend fun SearchRuntime.notifyList(records: List<UniversalRecord>) {
    SearchRuntime.resolveRuntime()
    SearchRuntime.listener?.indexRecords(records)
}
