package app.settings;

import app.backup.ExportViewModel;

import app.core.h0_2;

/**
 * Coroutine body that calls refreshLatestBackup once and finishes. It never suspends, so the suspended
 * marker is never returned. create copies only the view model, binding each run to its new
 * continuation.
 */
public final class DismissJob extends Y5.j_2 implements g6.n_2 {

    public final ExportViewModel viewModel;

    public DismissJob(ExportViewModel viewModel, W5.c_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new DismissJob(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DismissJob) create((F7.y_2) obj, (W5.c_2) obj2)).invokeSuspend(S5.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        X5.a_2 suspended = X5.a_2.COROUTINE_SUSPENDED;
        h0_2.b(obj);
        this.viewModel.refreshLatestBackup();
        return S5.A_2.a;
    }
}
