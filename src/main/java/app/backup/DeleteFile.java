/*
 * Coroutine body that deletes the file behind a ReadyToSave's archive. create binds a fresh copy
 * to its scope argument, and invoke runs it at once and returns Unit whatever the outcome.
 */
package app.backup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteFile extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    public final ReadyToSave ready;

    public DeleteFile(ReadyToSave readyToSave, Continuation continuation) {
        super(2, continuation);
        this.ready = readyToSave;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        DeleteFile deleteFile = new DeleteFile(this.ready, continuation);
        deleteFile.value = obj;
        continuation2 = deleteFile;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        DeleteFile deleteFile = (DeleteFile) create((CoroutineScope) attrs, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        deleteFile.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Only a failed resume value can throw out of this body.
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        ReadyToSave readyToSave = this.ready;
        try {
            // File.delete signals failure by returning false, which is ignored here. Any exception
            // thrown while reaching or deleting the file is boxed and dropped, so a deletion
            // problem does not fail the coroutine.
            readyToSave.getArchive().getFile().delete();
        } catch (Throwable th) {
            ResultUtils.boxFailure(th);
        }
        return Unit.INSTANCE;
    }
}
