/*
 * Coroutine body that calls startExport on its ExportViewModel2 once and returns S5.A_2.a, so the
 * suspended marker it reads is never returned.
 */
package app.settings;

import app.backup.ExportViewModel2;

import app.core.h0_2;

public final class CloseJob extends Y5.j_2 implements g6.n_2 {

    public final ExportViewModel2 viewModel;

    public CloseJob(ExportViewModel2 viewModel, W5.c_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new CloseJob(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke first builds a fresh instance through create, bound to the given continuation,
        // then runs it, so each call shares the view model but not the continuation.
        return ((CloseJob) create((F7.y_2) obj, (W5.c_2) obj2)).invokeSuspend(S5.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        X5.a_2 suspended = X5.a_2.COROUTINE_SUSPENDED;
        h0_2.b(obj);
        this.viewModel.startExport();
        return S5.A_2.a;
    }
}
