package app.update;

import app.settings.bridge.CoroutineScope;

import app.base.Unit;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.a0_2;

import app.core.ResultUtils;

import app.coroutines.Continuation;
import app.intrinsics.CoroutineSingletons;
import app.continuations.ContinuationBase;
import app.functions.BindAction;

/**
 * Shows a pending error message as a short toast, then clears controller.errorMessage so the same
 * message is not shown again.
 */
public final class MessageToastJob extends ContinuationBase implements BindAction {
    public final Context context;
    public final SearchRepository controller;
    public final a0_2 state;

    public MessageToastJob(Context context, SearchRepository searchRepository, a0_2 aVar, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.controller = searchRepository;
        this.state = aVar;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SearchRepository searchRepository = this.controller;
        a0_2 aVar = this.state;
        return new MessageToastJob(this.context, searchRepository, aVar, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MessageToastJob messageToastJob = (MessageToastJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        messageToastJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        String str = (String) this.state.getValue();
        Unit unit = Unit.INSTANCE;
        // A null value means no message is pending, and errorMessage is left untouched.
        if (str == null) {
            return unit;
        }
        Toast.makeText(this.context, this.context.getString(R.string.update_error_message, str), 0).show();
        this.controller.errorMessage.setValue(null);
        return unit;
    }
}
