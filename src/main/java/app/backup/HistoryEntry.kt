/*
 * Represents one stacked history entry: a key, its record and its own ViewModelStore. The
 * reference count and popped flag decide when that store may be cleared.
 */
package app.backup

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.dalvalor.indexrecord.data.model.UniversalRecord

class HistoryEntry(
    val key: Long,
    val record: UniversalRecord,
) : ViewModelStoreOwner {
    val store = ViewModelStore()
    var refCount = 0
    var popped = false

    override val viewModelStore: ViewModelStore
        get() = store
}
