package app.backup;

import common.Result;
import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import app.detail.sync.StateFlow;
import functions.BindAction;
import intrinsics.CoroutineSingletons;
import metadata.BilibiliMetadata;

/**
 * Counterpart of MarkEnabled. It writes FALSE to refreshButtonState and has no suspension point.
 */
public final class MarkDisabled extends ContinuationBase implements BindAction {
    public final BilibiliMetadata metadata;

    public MarkDisabled(BilibiliMetadata bilibiliMetadata, Continuation continuation) {
        super(2, continuation);
        this.metadata = bilibiliMetadata;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        MarkDisabled markDisabled = new MarkDisabled(this.metadata, continuation);
        continuation2 = markDisabled;
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // The Result is unboxed but never inspected. The button is disabled whether the earlier
        // step succeeded or failed.
        Object value = ((Result) obj).value;
        Continuation continuation2 = (Continuation) continuation;
        // The instance is built directly rather than through create, which gives the same fields.
        MarkDisabled markDisabled = new MarkDisabled(this.metadata, continuation2);
        Unit unit = Unit.INSTANCE;
        markDisabled.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        StateFlow refreshButtonState = (StateFlow) this.metadata.refreshButtonState;
        Boolean enabled = Boolean.FALSE;
        // FALSE is written whatever the current value is.
        refreshButtonState.updateState(null, enabled);
        return Unit.INSTANCE;
    }
}
