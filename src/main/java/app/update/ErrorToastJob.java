/*
 * Runs as a coroutine body that completes in one pass without suspending. create rebuilds the job
 * from the same context, controller and state and ignores the scope argument, while invoke runs it
 * at once and returns Unit. Each run reads the state value at that moment, so a later change is
 * acted on only if the job runs again.
 */
package app.update;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.State;

import app.core.ResultUtils;

import com.dalvalor.indexrecord.R;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Effect that reads the update state once. For UpToDateState or ErrorState it shows a short toast
 * and dismisses the controller; any other state does nothing.
 */
public final class ErrorToastJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final LocaleViewModel controller;
    public final State state;

    public ErrorToastJob(Context context, LocaleViewModel viewModel, State aVar, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.controller = viewModel;
        this.state = aVar;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LocaleViewModel viewModel = this.controller;
        State aVar = this.state;
        return new ErrorToastJob(this.context, viewModel, aVar, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ErrorToastJob errorToastJob = (ErrorToastJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        errorToastJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        // The value must be an UpdateState or null. A null value matches neither branch, and
        // nothing happens.
        UpdateState updateState = (UpdateState) this.state.getValue();
        boolean z2 = updateState instanceof UpToDateState;
        LocaleViewModel viewModel = this.controller;
        Context context = this.context;
        if (z2) {
            Toast.makeText(context, context.getString(R.string.update_error), Toast.LENGTH_SHORT).show();
            // dismiss runs only after the toast is queued, and only in these two branches.
            viewModel.dismiss();
        } else if (updateState instanceof ErrorState) {
            ErrorState errorState = (ErrorState) updateState;
            // The state's message is passed as the format argument of update_error_with_reason,
            // whereas the UpToDateState branch uses update_error with no argument.
            Toast.makeText(context, context.getString(R.string.update_error_with_reason, errorState.message), Toast.LENGTH_SHORT).show();
            viewModel.dismiss();
        }
        return Unit.INSTANCE;
    }
}
