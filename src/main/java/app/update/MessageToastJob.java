/*
 * Runs as a coroutine body that completes in one pass. create rebuilds the job from the same
 * context, controller and state without storing the scope, and invoke runs it immediately and
 * returns Unit. The message is read from the State passed in but cleared on the controller's
 * downloadError flow.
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
 * Shows a pending error message as a short toast, then clears controller.downloadError so the same
 * message is not shown again.
 */
public final class MessageToastJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final LocaleViewModel controller;
    public final State state;

    public MessageToastJob(Context context, LocaleViewModel searchRepository, State aVar, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.controller = searchRepository;
        this.state = aVar;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LocaleViewModel searchRepository = this.controller;
        State aVar = this.state;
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
        // The value must be a String or null, or else this cast throws.
        String str = (String) this.state.getValue();
        Unit unit = Unit.INSTANCE;
        // A null value means no message is pending, and downloadError is left untouched.
        if (str == null) {
            return unit;
        }
        // Any non-null text, even blank text, is inserted as the format argument of
        // update_error_message.
        Toast.makeText(this.context, this.context.getString(R.string.update_error_message, str), Toast.LENGTH_SHORT).show();
        // The flow is cleared only after the toast has been queued.
        this.controller.downloadError.setValue(null);
        return unit;
    }
}
