/*
 * ObjectBox DataObserver that forwards notifications to a coroutine producer according to kind.
 * Kind 0 sends the delivered List itself. Every other kind sends Unit as a bare change signal.
 */
package app.observe;

import io.objectbox.reactive.DataObserver;

import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.channels.ProducerScope;

public final class DataObserverDispatch<T> implements DataObserver<T> {
    public final int kind;
    public final ProducerScope producer;

    public DataObserverDispatch(ProducerScope producer, int i) {
        this.kind = i;
        this.producer = producer;
    }

    @Override // io.objectbox.reactive.DataObserver
    public final void onData(T obj) {
        int i = this.kind;
        switch (i) {
            case 0:
                // Kind 0 expects query results as a List; any other payload type makes this cast
                // throw ClassCastException.
                List list = (List) obj;
                this.producer.offer(list);
                break;
            case 1: {
                // For change signals the changed entity class is dropped, and only Unit is
                // offered.
                Class changedType = (Class) obj;
                this.producer.offer(Unit.INSTANCE);
                break;
            }
            case 2: {
                Class changedType = (Class) obj;
                this.producer.offer(Unit.INSTANCE);
                break;
            }
            default: {
                Class changedType = (Class) obj;
                this.producer.offer(Unit.INSTANCE);
                break;
            }
        }
    }
}
