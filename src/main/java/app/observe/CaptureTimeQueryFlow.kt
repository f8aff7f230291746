/*
 * Streams lists of UniversalRecord into a producer channel, newest capture time first. It builds a
 * query from the filter, attaches an observer, sends one initial result and then suspends until
 * the channel closes.
 */
package app.observe

import app.metadata.HomeQueryFilter
import app.metadata.NeteaseMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<UniversalRecord>>.queryByCaptureTime(
    holder: NeteaseMetadata,
    filter: HomeQueryFilter,
) {
    val builder: QueryBuilder<UniversalRecord> = holder.recordBox.query()
    // Both bounds are inclusive, and each one is skipped when it is null; a start of 1000 with no
    // end matches captureTime >= 1000.
    filter.startMillis?.let { builder.greaterOrEqual(UniversalRecord_.captureTime, it) }
    filter.endMillis?.let { builder.lessOrEqual(UniversalRecord_.captureTime, it) }
    val query = builder.orderDesc(UniversalRecord_.captureTime).build()
    val subscription = query.subscribe()
        .observer(DataObserverDispatch(this, 0))

    val list = query.find()

    trySend(list)

    // On close, the subscription is cancelled and the query closed.
    awaitClose { subscription.cancel(); query.close() }
}
