/*
 * Carries one suspended refreshSuspending call of its owning RefreshStep. invokeSuspend saves the
 * resumed value, sets the sign bit of labelBits and re-enters refreshSuspending with this object.
 */
package app.search;

public final class StepContinuation extends Y5.c_2 {
    public RefreshStep step;
    public Object result;
    public int labelBits;
    public final RefreshStep owner;

    public StepContinuation(RefreshStep refreshStep, W5.c_2 continuation) {
        super(continuation);
        this.owner = refreshStep;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.refreshSuspending(this);
    }
}
