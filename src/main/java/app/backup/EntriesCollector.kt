/*
 * Feeds each snapshot value into a RecordSyncStep with step id 3. That step shares a mutable
 * reference, seeded with the initial bundle, with this collector.
 */
package app.backup

import app.detail.sync.RecordSyncStep
import app.observe.RecordBundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlin.jvm.internal.Ref

class EntriesCollector(
    private val initialState: RecordBundle,
    private val snapshots: Flow<Any?>,
) {
    suspend fun collect(collector: FlowCollector<Any?>) {
        // Shared with the downstream step, starting from the initial bundle.
        val latestBundle = Ref.ObjectRef<Any?>()
        latestBundle.element = initialState
        // Any upstream exception is swallowed, so collection simply ends instead of failing the
        // caller.
        snapshots.catch { }
            .collect(RecordSyncStep(latestBundle, collector, 3))
    }
}
