/*
 * Broadcasts newly persisted records to registered observers, skipping empty batches and isolating
 * each observer's failure from the rest.
 */
package app.capture

import android.util.Log
import app.search.RecordsPersistedObserver
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.concurrent.CopyOnWriteArrayList

object RecordStorageEvents {
    /**
     * A copy-on-write list lets observers register or leave while a broadcast iterates over a
     * snapshot.
     */
    val observers = CopyOnWriteArrayList<RecordsPersistedObserver>()

    fun notifyRecordsPersisted(records: List<UniversalRecord>) {
        if (records.isEmpty()) return
        for (observer in observers) {
            try {
                if (records.isEmpty()) continue
                observer.onRecordsPersisted(records)
            } catch (throwable: Throwable) {
                // Logging is wrapped too, so a failing logger can't break the loop.
                runCatching {
                    Log.e("RecordStorageEvents", "Observer failed in onRecordsPersisted", throwable)
                }
            }
        }
    }
}
