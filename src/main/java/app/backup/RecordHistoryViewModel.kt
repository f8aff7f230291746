/*
 * Keeps a stack of history entries, each owning a ViewModelStore. push adds an entry unless it
 * repeats the top record's identity. pop removes the top entry and either clears its store at once
 * or, if the entry is still referenced, parks it in pendingPops. mode tells whether the last
 * change was a push or a pop.
 */
package app.backup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.dalvalor.indexrecord.data.model.UniversalRecord

class RecordHistoryViewModel : ViewModel() {
    var nextId = 0L
    val entries = SnapshotStateList<HistoryEntry>()
    val mode: MutableState<ImageIndexRow> =
        mutableStateOf(ImageIndexRow.PUSH)
    val pendingPops = LinkedHashSet<HistoryEntry>()

    override fun onCleared() {
        // Parked entries are cleared here too, since pop left their stores alive while they were
        // still referenced.
        for (entry in entries + pendingPops) {
            entry.viewModelStore.clear()
        }
        pendingPops.clear()
    }

    fun push(record: UniversalRecord) {
        val current = entries.lastOrNull()?.record
        // Only platform, record type and platform id are compared, so re-pushing the same record
        // is a no-op even if other fields differ.
        if (current != null &&
            current.platform == record.platform &&
            current.recordType == record.recordType &&
            current.platformId == record.platformId
        ) {
            return
        }
        mode.value = ImageIndexRow.PUSH
        entries.add(HistoryEntry(nextId++, record))
    }

    fun pop() {
        if (entries.isEmpty()) return
        mode.value = ImageIndexRow.POP
        val entry = entries.removeAt(entries.lastIndex)
        entry.popped = true
        if (entry.refCount == 0) {
            entry.viewModelStore.clear()
        } else {
            pendingPops += entry
        }
    }

}
