package app.observe;

import io.objectbox.Box;
import io.objectbox.reactive.DataObserver;

import channels.Producer;
import channels.ProducerChannel;
import store.BoxHolder;

/**
 * On every change the whole box is counted again and the count is offered; the changed class is
 * only cast.
 */
public final class CountObserver implements DataObserver {
    public final Producer listener;
    public final BoxHolder box;

    public CountObserver(Producer producer, BoxHolder boxHolder) {
        this.listener = producer;
        this.box = boxHolder;
    }

    @Override // io.objectbox.reactive.DataObserver
    public final void onData(Object obj) {
        Class changedType = (Class) obj;
        Long count = Long.valueOf(((Box) this.box.box).count());
        ((ProducerChannel) this.listener).offer(count);
    }
}
