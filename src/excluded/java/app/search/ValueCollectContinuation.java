/*
 * Carries one suspended call to the ValueMapCollector's b method. invokeSuspend keeps the resumed
 * value in result, sets the sign bit of labelBits and calls b again, passing null and itself.
 */
package app.search;

import app.backup.ValueMapCollector;

public final class ValueCollectContinuation extends Y5.c_2 {
    public int labelBits;
    public Object result;
    public final ValueMapCollector collector;

    public ValueCollectContinuation(ValueMapCollector valueMapCollector, W5.c_2 continuation) {
        super(continuation);
        this.collector = valueMapCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.collector.b(null, this);
    }
}
