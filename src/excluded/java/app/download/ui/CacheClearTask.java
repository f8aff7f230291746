/*
 * Stops search work held by SearchRuntime. invoke makes a fresh task through create, which carries
 * the same SearchViewModel over, and runs that task's invokeSuspend at once with the unit value.
 * It returns the unit value, not the new task. invokeSuspend reads the static
 * SearchRuntime.indexer and calls stop() on it when it is set. When it is null, invokeSuspend
 * passes a new RuntimeStopper and SearchRuntime.scope to F7.B_2.s.
 */
package app.download.ui;

import backup.SearchViewModel;

import app.search.RuntimeStopper;
import app.search.SearchIndexer;
import app.search.SearchRuntime;

import app.core.h0_2;

public final class CacheClearTask extends Y5.j_2 implements g6.n_2 {
    public final SearchViewModel store;

    public CacheClearTask(SearchViewModel searchViewModel, W5.c_2 continuation) {
        super(2, continuation);
        store = searchViewModel;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new CacheClearTask(store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CacheClearTask task = (CacheClearTask) create((F7.y_2) obj, (W5.c_2) obj2);
        S5.A_2 unit = S5.A_2.a;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        X5.a_2 coroutineSuspended = X5.a_2.COROUTINE_SUSPENDED;
        h0_2.b(obj);
        SearchRuntime runtime = SearchRuntime.INSTANCE;
        SearchIndexer indexer = SearchRuntime.indexer;
        if (indexer != null) {
            indexer.stop();
            return S5.A_2.a;
        }
        // No indexer yet: stop the runtime on its own scope
        F7.B_2.s(SearchRuntime.scope, null, new RuntimeStopper(2, null), 3);
        return S5.A_2.a;
    }
}
