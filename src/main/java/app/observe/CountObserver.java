/*
 * ObjectBox DataObserver that, on each change notification, reads the metadata box's current row
 * count and offers it to a coroutine producer.
 */
package app.observe;

import io.objectbox.reactive.DataObserver;

import app.metadata.NeteaseMetadata;
import kotlinx.coroutines.channels.ProducerScope;

public final class CountObserver<T> implements DataObserver<T> {
    public final ProducerScope listener;
    public final NeteaseMetadata box;

    public CountObserver(ProducerScope producer, NeteaseMetadata boxHolder) {
        this.listener = producer;
        this.box = boxHolder;
    }

    @Override // io.objectbox.reactive.DataObserver
    public final void onData(T obj) {
        // The notification payload is not used; the count is read again on every call.
        Class changedType = (Class) obj;
        Long count = Long.valueOf(this.box.getRawBox().count());
        this.listener.offer(count);
    }
}
