/*
 * Coroutine body that submits a SwitchingTask for one Uri to the export view model's job tracker
 * and returns the submit result wrapped in a Result. create copies the view model and the Uri into
 * a fresh instance bound to the scope, and invoke runs it at once without suspending.
 */
package app.backup;

import android.content.ContentResolver;
import android.net.Uri;

import common.Result;
import common.Unit;
import app.ui.content.SwitchingTask;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.BindAction;
import intrinsics.CoroutineSingletons;
import app.settings.bridge.CoroutineScope;

public final class QueryUri extends ContinuationBase implements BindAction {
    public Object value;
    public final ExportViewModel viewModel;
    public final Uri uri;

    public QueryUri(ExportViewModel exportViewModel, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.viewModel = exportViewModel;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        QueryUri queryUri = new QueryUri(this.viewModel, this.uri, continuation);
        queryUri.value = obj;
        continuation2 = queryUri;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        return ((QueryUri) create((CoroutineScope) attrs, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object ok;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        try {
            // The task is built with the content resolver of the context that the view model's e()
            // returns.
            ContentResolver contentResolver = this.viewModel.e().getContentResolver();
            ok = this.viewModel.jobTracker.submit(new SwitchingTask(contentResolver, 15, this.uri));
        } catch (Throwable th) {
            ok = ResultUtils.boxFailure(th);
        }
        return new Result(ok);
    }
}
