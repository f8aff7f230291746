/*
 * Collector body run for each List emitted to it: it ignores what the list holds and sets the home
 * view model's busyState to true. invoke creates a fresh instance bound to its continuation, runs
 * invokeSuspend at once and always returns Unit, discarding the value that call returns.
 */
package app.backup;

import java.util.List;

import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import app.detail.sync.StateFlow;
import functions.BindAction;
import intrinsics.CoroutineSingletons;

public final class SettingsCollector extends ContinuationBase implements BindAction {
    public final HomeViewModel2 viewModel;

    public SettingsCollector(HomeViewModel2 homeViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = homeViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        SettingsCollector settingsCollector = new SettingsCollector(this.viewModel, continuation);
        continuation2 = settingsCollector;
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        SettingsCollector settingsCollector = (SettingsCollector) create((List) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        settingsCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure carried in the resume value is rethrown before the state is touched, so
        // busyState stays as it was when the resume value is an error.
        ResultUtils.throwOnFailure(result);
        HomeViewModel2 homeViewModel = this.viewModel;
        Boolean busy = Boolean.TRUE;
        StateFlow busyState = homeViewModel.busyState;
        busyState.updateState(null, busy);
        return Unit.INSTANCE;
    }
}
