package app.backup;

import common.Unit;
import continuation.Continuation;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.BindAction;
import intrinsics.CoroutineSingletons;
import app.settings.bridge.CoroutineScope;

/**
 * Coroutine body that removes the staged archive held by ReadyToSave. It never reports whether the
 * removal worked.
 */
public final class DeleteFile extends ContinuationBase implements BindAction {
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
        // The caller always gets Unit, whatever happened during deletion.
        deleteFile.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        ReadyToSave readyToSave = this.ready;
        try {
            // File.delete returns false rather than throwing when it fails. That boolean is
            // discarded, so a file left behind goes unreported.
            readyToSave.staged.file.delete();
        } catch (Throwable th) {
            ResultUtils.boxFailure(th);
        }
        return Unit.INSTANCE;
    }
}
