/*
 * Continuation for a suspending RecordRepository load: it stores the resumed value, flags label
 * and calls load again with itself so the load resumes.
 */
package app.observe;

import repository.RecordRepository;
import suspendimpl.SuspendContinuation;
import suspending.Resumable;

public final class CountSuspendContinuation extends SuspendContinuation {

    public Object result;

    public int label;

    public final RecordRepository source;

    public CountSuspendContinuation(RecordRepository recordRepository, Resumable resumable) {
        super(resumable);
        this.source = recordRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before re-entering load.
        this.label |= Integer.MIN_VALUE;
        return this.source.load(null, this);
    }
}
