/*
 * Holds one thread snapshot: the current record, its neighbours, floors and replies, and a load
 * status. The failure helper rebuilds a snapshot from a shared reference.
 */
package app.backup

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.immutableMap
import kotlin.jvm.internal.Ref

/**
 * The list and map parameters are not stored as given; the body below keeps immutable copies of
 * them.
 */
class RecordSnapshot2(
    val current: DetailRecord,
    val previous: DetailRecord? = null,
    val next: DetailRecord? = null,
    floors: List<DetailRecord> = emptyList(),
    repliesByParent: Map<String, List<DetailRecord>> = emptyMap(),
    replies: List<DetailRecord> = emptyList(),
    val loading: LoadStatus = LoadingState
) {
    val floors = floors.immutableList()
    /**
     * Each reply list is made immutable first, then the map that holds them.
     */
    val repliesByParent = repliesByParent.mapValues { it.value.immutableList() }.immutableMap()
    val replies = replies.immutableList()
}

/** The last thread snapshot in [holder], kept as it was, with a failed load state. */
internal fun failedRecordSnapshot(holder: Ref.ObjectRef<Any?>): RecordSnapshot2 {
    // The cast needs the holder to contain a RecordSnapshot2.
    val last = holder.element as RecordSnapshot2
    // Every field is kept as it was and only the load state is replaced by a failed one.
    return RecordSnapshot2(last.current, last.previous, last.next, last.floors, last.repliesByParent, last.replies, FailedState("无法读取本地记录，请重试"))
}
