/*
 * Turns database change signals into a flow: RecordObserverCoroutine feeds Unit values into a
 * channelFlow, the conflated buffer collapses bursts into one pending signal, and each surviving
 * signal runs notification on the IO dispatcher.
 */
package app.observe

import database.DatabaseProvider as StoreHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class RecordFlowSource {
    val store = StoreHolder.store

    fun <T> observeRecords(notification: () -> T): Flow<T> {
        return channelFlow<Unit> {
            RecordObserverCoroutine(this@RecordFlowSource)(this)
        }
            .buffer(Channel.CONFLATED)
            .map { notification() }
            .flowOn(Dispatchers.IO)
    }
}
