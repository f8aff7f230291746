/*
 * invoke unwraps the first argument's Result and stores it, with the boolean, on a new instance.
 * invokeSuspend then returns the two as a Pair, with the value boxed again. Nothing suspends, so
 * the Pair comes back directly.
 */
package app.backup;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Three-argument combiner that pairs a Result with a boolean into a Pair.
 */
public final class PairCombiner extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Holds the first argument between invoke and invokeSuspend; flag holds the second.
     */
    public Result result;
    public boolean flag;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Object value = ResultUtils.unbox(obj);
        // The second argument must be a Boolean; any other type fails the cast with a
        // ClassCastException.
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        Continuation continuation = (Continuation) obj3;
        PairCombiner pairCombiner = new PairCombiner(3, continuation);
        pairCombiner.result = (Result) ResultUtils.box(value);
        pairCombiner.flag = booleanValue;
        return pairCombiner.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        Object value = ResultUtils.unbox(this.result);
        boolean flag = this.flag;
        return new Pair(ResultUtils.box(value), Boolean.valueOf(flag));
    }

    public PairCombiner(int i, Continuation continuation) {
        super(i, continuation);
    }
}
