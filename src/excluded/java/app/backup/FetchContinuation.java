/*
 * Resumption frame for FrameworkSource.fetch: on resume it keeps the incoming value in result,
 * flags the label and calls fetch again, passing itself so fetch can read its saved state.
 */
package app.backup;

import coroutine.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FrameworkSource source;

    public FetchContinuation(FrameworkSource frameworkSource, ContinuationImpl continuation) {
        super(continuation);
        this.source = frameworkSource;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // Sign bit marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.source.fetch(this);
    }
}
