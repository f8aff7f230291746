/*
 * Emits the RawData box count into a channel until the channel closes. The first count is sent at
 * once, and later counts come through an observer subscribed to RawData changes.
 */
package app.observe

import app.metadata.NeteaseMetadata
import com.dalvalor.indexrecord.data.model.RawData
import io.objectbox.reactive.DataSubscription
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Long>.collectRawDataCount(holder: NeteaseMetadata) {
    val observer = CountObserver<Class<RawData>>(this, holder)
    val subscription: DataSubscription = holder.store.subscribe(RawData::class.java)
        .observer(observer)
    // The initial count is sent only after the subscription exists.
    trySend(holder.rawBox.count())

    // Close subscription when scope is cancelled
    awaitClose(CancelSubscription(subscription, 0));
}
