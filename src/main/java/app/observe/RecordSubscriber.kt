/*
 * Sends Unit into a channel once at start, then again through an observer whenever UniversalRecord
 * data in the store changes. The subscription is cancelled when the channel closes.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.UniversalRecord
import io.objectbox.BoxStore
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Unit>.subscribeRecords(store: BoxStore) {
    val subscription = store.subscribe(UniversalRecord::class.java)
        .observer(
            DataObserverDispatch(this, 3),
        )
    trySend(Unit)

    awaitClose(CancelSubscription(subscription, 1));
}
