/*
 * Coroutine body that writes a diagnostics report to a content Uri. It opens an output stream
 * through the application's ContentResolver and hands it, with the funnel snapshot and the map, to
 * CaptureDiagnostics.writeReport. The stream is closed afterwards. The outcome is boxed: Unit on
 * success, or a failure holding the Throwable from opening, writing or closing.
 */
package app.backup;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.CaptureDiagnostics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import app.core.ResultUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.diagnostics.FunnelSnapshot;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class ExportToUri extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    public final Application application;
    public final Uri uri;
    public final FunnelSnapshot snapshot;
    public final Map map;

    public ExportToUri(Application application, Uri uri, FunnelSnapshot funnelSnapshot, Map map, Continuation continuation) {
        super(2, continuation);
        this.application = application;
        this.uri = uri;
        this.snapshot = funnelSnapshot;
        this.map = map;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        FunnelSnapshot funnelSnapshot = this.snapshot;
        Map map = this.map;
        ExportToUri exportToUri = new ExportToUri(this.application, this.uri, funnelSnapshot, map, continuation);
        exportToUri.value = obj;
        continuation2 = exportToUri;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        return ((ExportToUri) create((CoroutineScope) attrs, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object ok;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        Context context = this.application;
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(this.uri);
            // openOutputStream can return null when the provider cannot open the Uri. That case is
            // turned into an IOException, so it is reported like any other write error.
            if (outputStream == null) {
                throw new IOException("Unable to open target file");
            }
            try {
                FunnelSnapshot funnelSnapshot = this.snapshot;
                Map map = this.map;
                AtomicBoolean initialized = CaptureDiagnostics.INSTANCE.getInitialized();
                CaptureDiagnostics.INSTANCE.writeReport(context, outputStream, funnelSnapshot, map);
            } catch (Throwable th) {
                // closeFinally closes the stream but keeps th as the main error, attaching any
                // close error to it as suppressed, before th is rethrown to the outer catch.
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            // On success the stream is closed with no pending cause, so a failure to close becomes
            // the reported error.
            CloseableKt.closeFinally(outputStream, null);
            ok = Unit.INSTANCE;
        } catch (Throwable th2) {
            ok = ResultUtils.boxFailure(th2);
        }
        // The boxed value lets callers tell success from failure without catching exceptions.
        return ResultUtils.box(ok);
    }
}
