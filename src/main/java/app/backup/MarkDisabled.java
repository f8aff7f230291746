/*
 * Coroutine body that sets the metadata's refreshButtonState to false. invoke unwraps its first
 * argument, builds a fresh instance on the given continuation, runs it at once and returns Unit.
 */
package app.backup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.state.BilibiliMetadata;

public final class MarkDisabled extends SuspendLambda implements Function2<Object, Object, Object> {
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
        Object value = ResultUtils.unbox(obj);
        Continuation continuation2 = (Continuation) continuation;
        MarkDisabled markDisabled = new MarkDisabled(this.metadata, continuation2);
        Unit unit = Unit.INSTANCE;
        markDisabled.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown before the state changes.
        ResultUtils.throwOnFailure(result);
        // A MutableStateFlow notifies collectors only when the new value differs from the current
        // one, so repeated calls while the state is already false emit nothing new.
        MutableStateFlow refreshButtonState = this.metadata.refreshButtonState;
        Boolean enabled = Boolean.FALSE;
        refreshButtonState.setValue(enabled);
        return Unit.INSTANCE;
    }
}
