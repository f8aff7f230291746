/*
 * Re-runs a query in a read transaction on the IO dispatcher each time the store signals a change,
 * and emits each result.
 */
package app.core

import io.objectbox.BoxStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

fun <T> observe(store: BoxStore, query: () -> T): Flow<T> = callbackFlow {
    // Signals every change in the store
    val subscription = store.subscribe().observer { trySend(Unit) }
    awaitClose { subscription.cancel() }
}
    .buffer(Channel.CONFLATED)
    .map { store.callInReadTx { query() } }
    .flowOn(Dispatchers.IO)
