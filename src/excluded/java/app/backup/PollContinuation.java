/*
 * Resumption frame for ValueMapCollector.emit: the resume value goes into result, the label gets
 * its sign bit set, and emit is called again with a null value and this frame as the continuation.
 */
package app.backup;

import continuation.Continuation;
import coroutine.ContinuationImpl;

public final class PollContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ValueMapCollector collector;

    public PollContinuation(ValueMapCollector valueMapCollector, Continuation continuation) {
        super(continuation);
        this.collector = valueMapCollector;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // Sign bit marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
