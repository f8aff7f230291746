package app.capture

import android.util.Log
import app.search.NotifyListContinuation
import app.search.RecordsPersistedObserver
import app.search.SearchRuntime
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

object RecordStorageEvents {
    /**
     * Copy-on-write, so observers can be added or removed during a notify loop.
     */
    val observers = CopyOnWriteArrayList<RecordsPersistedObserver>()

    fun notifyRecordsPersisted(records: List<UniversalRecord>) {
        // An empty list notifies no one.
        if (records.isEmpty()) return
        for (observer in observers) {
            try {
                // Hand the records to the runtime's listener, or launch delivery on its scope when none is set.
                if (records.isEmpty()) continue
                val listener = SearchRuntime.recordsListener
                if (listener != null) {
                    listener.onRecordsPersisted(records)
                    continue
                }
                SearchRuntime.scope.launch(block = NotifyListContinuation(records, null))
            } catch (throwable: Throwable) {
                runCatching {
                    Log.e("RecordStorageEvents", "Observer failed in onRecordsPersisted", throwable)
                }
            }
        }
    }
}
