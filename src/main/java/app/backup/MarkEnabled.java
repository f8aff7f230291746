/*
 * Coroutine body, started with a FlowCollector, that sets the metadata's refreshButtonState to
 * true. invoke binds a fresh instance to the continuation, runs it without suspending and returns
 * Unit. create does not keep the collector argument.
 */
package app.backup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.state.BilibiliMetadata;

public final class MarkEnabled extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BilibiliMetadata metadata;

    public MarkEnabled(BilibiliMetadata bilibiliMetadata, Continuation continuation) {
        super(2, continuation);
        this.metadata = bilibiliMetadata;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        MarkEnabled markEnabled = new MarkEnabled(this.metadata, continuation);
        continuation2 = markEnabled;
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        MarkEnabled markEnabled = (MarkEnabled) create((FlowCollector) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        markEnabled.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value, so the state is left untouched when resumed with an
        // error.
        ResultUtils.throwOnFailure(result);
        MutableStateFlow refreshButtonState = this.metadata.refreshButtonState;
        Boolean enabled = Boolean.TRUE;
        // Counterpart of MarkDisabled on the same refreshButtonState. Because a StateFlow compares
        // values, setting true while it is already true notifies no collector.
        refreshButtonState.setValue(enabled);

        return Unit.INSTANCE;
    }
}
