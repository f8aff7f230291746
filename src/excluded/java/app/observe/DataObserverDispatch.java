package app.observe;

import io.objectbox.reactive.DataObserver;

import java.util.List;

import channels.Producer;
import channels.ProducerChannel;
import lang.Unit;

/**
 * kind 0 forwards the changed list itself; every other kind ignores the changed class and offers
 * Unit as a bare change signal.
 */
public final class DataObserverDispatch implements DataObserver {
    public final int kind;
    public final Producer producer;

    public DataObserverDispatch(Producer producer, int i) {
        this.kind = i;
        this.producer = producer;
    }

    @Override // io.objectbox.reactive.DataObserver
    public final void onData(Object obj) {
        int i = this.kind;
        // The argument is cast to List or Class, so a value of another type throws
        // ClassCastException.
        switch (i) {
            case 0:
                List list = (List) obj;
                ((ProducerChannel) this.producer).offer(list);
                break;
            case 1: {
                Class changedType = (Class) obj;
                ((ProducerChannel) this.producer).offer(Unit.INSTANCE);
                break;
            }
            case 2: {
                Class changedType = (Class) obj;
                ((ProducerChannel) this.producer).offer(Unit.INSTANCE);
                break;
            }
            default: {
                Class changedType = (Class) obj;
                ((ProducerChannel) this.producer).offer(Unit.INSTANCE);
                break;
            }
        }
    }
}
