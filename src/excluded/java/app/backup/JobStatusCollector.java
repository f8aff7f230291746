/*
 * Coroutine body that asks the export view model's job tracker for its status once, without
 * suspending. create binds a fresh copy to the scope argument and invoke runs it at once. The poll
 * result comes back wrapped in a Result, and so does any Throwable from the poll, boxed as a
 * failure.
 */
package app.backup;

import common.Result;
import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.BindAction;
import intrinsics.CoroutineSingletons;
import app.settings.bridge.CoroutineScope;

public final class JobStatusCollector extends ContinuationBase implements BindAction {
    public Object value;
    public final ExportViewModel viewModel;

    public JobStatusCollector(ExportViewModel exportViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = exportViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        JobStatusCollector jobStatusCollector = new JobStatusCollector(this.viewModel, continuation);
        jobStatusCollector.value = obj;
        continuation2 = jobStatusCollector;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        return ((JobStatusCollector) create((CoroutineScope) attrs, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object ok;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before any polling starts.
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        try {
            ok = this.viewModel.jobTracker.poll();
        } catch (Throwable th) {
            ok = ResultUtils.boxFailure(th);
        }
        return new Result(ok);
    }
}
