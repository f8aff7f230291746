/*
 * Resets a SearchIndexer's file store and then publishes the indexer's state, as a two-argument
 * coroutine body. All of the work runs synchronously inside invokeSuspend, with no suspension
 * points.
 */
package app.search;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CommitRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SearchIndexer store;

    public CommitRefreshCoroutine(SearchIndexer searchIndexer,
                                  Continuation continuation) {
        super(2, continuation);
        this.store = searchIndexer;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CommitRefreshCoroutine(store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CommitRefreshCoroutine commitRefreshCoroutine = (CommitRefreshCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body's return value is discarded and Unit is returned directly, so a failure
        // surfaces only as a thrown exception.
        commitRefreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        SearchIndexer searchIndexer = store;
        // The reset runs before publishState, so any state published here is computed after the
        // store has been cleared.
        searchIndexer.fileStore.reset();
        searchIndexer.publishState();
        return Unit.INSTANCE;
    }
}
