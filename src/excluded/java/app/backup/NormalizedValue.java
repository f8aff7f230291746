/*
 * Five-argument suspend transform that title-cases a query and bundles it with a search filter and
 * a count into a Tuple. invoke casts the arguments and stores them on a new instance, then calls
 * invokeSuspend at once, which never suspends.
 */
package app.backup;

import common.Tuple;
import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.FiveArgFunction;
import intrinsics.CoroutineSingletons;
import search.SearchFilter;
import util.StringUtils;

public final class NormalizedValue extends ContinuationBase implements FiveArgFunction {
    public String query;
    public SearchFilter filter;
    public int count;

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        String str = this.query;
        SearchFilter searchFilter = this.filter;
        int i = this.count;
        // The count is boxed again as an Integer so the Tuple holds only objects. The query text
        // passes through StringUtils.title and then toString.
        return new Tuple(StringUtils.title(str).toString(), searchFilter, new Integer(i));
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        String str = (String) obj;
        SearchFilter searchFilter = (SearchFilter) obj2;
        // The third argument may be any Number, and intValue truncates it, so a Long of 5 and a
        // Double of 5.9 both give a count of 5.
        int intValue = ((Number) obj3).intValue();
        ((Number) obj4).longValue();
        Continuation continuation = (Continuation) obj5;
        NormalizedValue normalizedValue = new NormalizedValue(5, continuation);
        normalizedValue.query = str;
        normalizedValue.filter = searchFilter;
        normalizedValue.count = intValue;
        return normalizedValue.invokeSuspend(Unit.INSTANCE);
    }

    public NormalizedValue(int i, Continuation continuation) {
        super(i, continuation);
    }
}
