/*
 * Resumption frame for a suspended RecordSyncStep.runStep call: it keeps the value it is resumed
 * with, flags its label as resumed and re-enters runStep with itself, so the step carries on from
 * its saved point.
 */
package app.backup;

import continuation.Continuation;
import coroutine.ContinuationImpl;
import app.detail.sync.RecordSyncStep;

public final class CollectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final RecordSyncStep step;

    public CollectContinuation(RecordSyncStep recordSyncStep, Continuation continuation) {
        super(continuation);
        this.step = recordSyncStep;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // Sign bit marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.step.runStep(null, this);
    }
}
