package app.search;

public final class CommitRefreshCoroutine extends Y5.j_2 implements g6.n_2 {
    public final SearchIndexer store;

    public CommitRefreshCoroutine(SearchIndexer searchIndexer,
                                  W5.c_2 continuation) {
        super(2, continuation);
        this.store = searchIndexer;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new CommitRefreshCoroutine(store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CommitRefreshCoroutine commitRefreshCoroutine = (CommitRefreshCoroutine) create((F7.y_2) obj, (W5.c_2) obj2);
        S5.A_2 unit = S5.A_2.a;
        commitRefreshCoroutine.invokeSuspend(unit);
        // Runs the body directly and always returns Unit.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        X5.a_2 coroutineSingletons = X5.a_2.COROUTINE_SUSPENDED;
        w4.h0_2.b(obj);
        SearchIndexer searchIndexer = store;
        // The file store is reset before publishing, so observers see the state after the reset.
        searchIndexer.fileStore.reset();
        searchIndexer.publishState();
        return S5.A_2.a;
    }
}
