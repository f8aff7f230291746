/*
 * Forwards every change to the RecordSnapshot or UniversalRecord boxes as a Unit signal into the
 * producer; trySend never suspends, so a signal that finds the channel full is simply dropped.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class RecordObserverCoroutine(
    private val owner: RecordFlowSource,
) : suspend (ProducerScope<Unit>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Unit>) {
        val handles = listOf(
            owner.store.subscribe(RecordSnapshot::class.java).onlyChanges().observer { scope.trySend(Unit) },
            owner.store.subscribe(UniversalRecord::class.java).onlyChanges().observer { scope.trySend(Unit) },
        )
        // Initial emission so collectors start without waiting for a change
        scope.trySend(Unit)
        // Suspends until the flow is cancelled, then cancels both subscriptions.
        scope.awaitClose { handles.forEach { it.cancel() } }
    }
}
