/*
 * Coroutine body that gathers diagnostics data into one LoadedState: the saved funnel snapshot,
 * per-platform states derived from it, the journal file's size in bytes and the enabled flag. Any
 * Throwable along the way is returned as a boxed failure instead of being thrown.
 */
package app.backup;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.CaptureDiagnostics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.diagnostics.FunnelSnapshot;
import app.diagnostics.LogFile;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class LoadState extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    public final Application application;

    public LoadState(Application application, Continuation continuation) {
        super(2, continuation);
        this.application = application;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        LoadState loadState = new LoadState(this.application, continuation);
        loadState.value = obj;
        continuation2 = loadState;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        return ((LoadState) create((CoroutineScope) attrs, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object ok;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        Application application = this.application;
        try {
            AtomicBoolean initialized = CaptureDiagnostics.INSTANCE.getInitialized();
            FunnelSnapshot loadSnapshot = CaptureDiagnostics.INSTANCE.loadSnapshot(application);
            // Platform states are computed from the snapshot loaded just above, so the snapshot
            // must be loaded first.
            LinkedHashMap platformStates = CaptureDiagnostics.INSTANCE.platformStates(loadSnapshot);
            CaptureDiagnostics.INSTANCE.init(application);
            // The journal is fetched after init; when getJournal returns null the size stays 0.
            LogFile logFile = CaptureDiagnostics.INSTANCE.getJournal();
            long j = 0;
            if (logFile != null) {
                // The size is read while holding the journal's lock, and only when the path is a
                // regular file, so a missing file also counts as 0 bytes.
                synchronized (logFile.getLock()) {
                    if (logFile.getFile().isFile()) {
                        j = logFile.getFile().length();
                    }
                }
            }
            CaptureDiagnostics.INSTANCE.init(application);
            ok = new LoadedState(loadSnapshot, platformStates, j, CaptureDiagnostics.INSTANCE.getEnabled());
        } catch (Throwable th) {
            // Any failure, including one from init or from reading the file size, ends up boxed in
            // the returned value.
            ok = ResultUtils.boxFailure(th);
        }
        return ResultUtils.box(ok);
    }
}
