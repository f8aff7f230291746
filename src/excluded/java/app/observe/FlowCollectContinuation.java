/*
 * Continuation for a suspending FlowSource collect: it keeps the resumed value, sets the top bit
 * of label, then re-enters collect with itself.
 */
package app.observe;

import flows.FlowSource;
import suspendimpl.SuspendContinuation;
import suspending.Resumable;

public final class FlowCollectContinuation extends SuspendContinuation {

    public Object result;

    public int label;

    public final FlowSource flow;

    public FlowCollectContinuation(FlowSource flowSource, Resumable resumable) {
        super(resumable);
        this.flow = flowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
