/*
 * Continuation for a suspending DataSource query: each resume stores the value, sets the top bit
 * of label and re-enters query with this object.
 */
package app.observe;

import sources.DataSource;
import suspendimpl.SuspendContinuation;
import suspending.Resumable;

public final class SourceSuspendContinuation extends SuspendContinuation {

    public Object result;

    public int label;

    public final DataSource source;

    public SourceSuspendContinuation(DataSource dataSource, Resumable resumable) {
        super(resumable);
        this.source = dataSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.source.query(null, this);
    }
}
