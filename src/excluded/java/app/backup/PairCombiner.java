package app.backup;

import common.AnimationStep;
import common.Result;
import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.ComposableContent;
import intrinsics.CoroutineSingletons;

/**
 * Three-argument combiner that pairs a Result with a boolean into an AnimationStep.
 */
public final class PairCombiner extends ContinuationBase implements ComposableContent {
    public Result result;
    public boolean flag;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The raw value is unboxed from the Result here and wrapped again below. A failure value
        // therefore stays a failure in the pair.
        Object value = ((Result) obj).value;
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        Continuation continuation = (Continuation) obj3;
        PairCombiner pairCombiner = new PairCombiner(3, continuation);
        pairCombiner.result = new Result(value);
        pairCombiner.flag = booleanValue;
        return pairCombiner.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        Object value = this.result.value;
        boolean flag = this.flag;
        // The boolean is boxed with Boolean.valueOf, and the result keeps its order as the first
        // element.
        return new AnimationStep(new Result(value), Boolean.valueOf(flag));
    }

    public PairCombiner(int i, Continuation continuation) {
        super(i, continuation);
    }
}
