/*
 * Fetches the latest version as a coroutine body that never suspends. invoke builds a fresh
 * instance with arity 2 around the new continuation, keeps the scope in input, and runs
 * invokeSuspend with Unit.
 */
package app.update;

import app.settings.bridge.CoroutineScope;

import app.base.Result;
import app.base.Unit;
import app.coroutines.Continuation;
import app.intrinsics.CoroutineSingletons;
import app.continuations.ContinuationBase;
import app.functions.BindAction;

import app.core.ResultUtils;

public final class SafeCallJob extends ContinuationBase implements BindAction {
    public Object input;

    public SafeCallJob(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SafeCallJob safeCallJob = new SafeCallJob(2, continuation);
        safeCallJob.input = obj;
        return safeCallJob;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SafeCallJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        Object result;
        try {
            // The fetch runs inline, and its value, or the failure made from any Throwable it
            // raises, is returned wrapped in a Result instead of thrown.
            result = UpdateChecker.fetchLatestVersion();
        } catch (Throwable th) {
            result = ResultUtils.createFailure(th);
        }
        return new Result(result);
    }
}
