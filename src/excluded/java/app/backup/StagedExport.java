/*
 * Coroutine body that writes a backup archive to a new file in a staging folder under the app
 * cache, then describes it as a StagedExport2. The stored write function receives the open file
 * stream and the writer object. Its WriteResult is kept together with the target kind, the label,
 * the file and its byte size. Any error while writing is returned as a failure inside the Result,
 * and in that case the partly written file is deleted.
 */
package app.backup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import common.Result;
import common.Unit;
import app.compose.list.ComposeScreenLambda;
import continuation.Continuation;
import app.core.Closer;
import app.core.ResultUtils;
import coroutine.ContinuationBase;
import functions.BindAction;
import intrinsics.CoroutineSingletons;
import app.settings.bridge.CoroutineScope;

public final class StagedExport extends ContinuationBase implements BindAction {
    public Object value;
    public final ExportViewModel context;
    public final BindAction collector;
    public final ComposeScreenLambda writer;
    public final BackupTarget kind;
    public final String label;

    public StagedExport(ExportViewModel exportViewModel, BindAction writeFn, ComposeScreenLambda dest, BackupTarget kind, String label, Continuation continuation) {
        super(2, continuation);
        this.context = exportViewModel;
        this.collector = writeFn;
        this.writer = dest;
        this.kind = kind;
        this.label = label;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Continuation continuation2;
        BackupTarget backupTarget = this.kind;
        StagedExport stagedExport = new StagedExport(this.context, this.collector, this.writer, backupTarget, this.label, continuation);
        stagedExport.value = obj;
        continuation2 = stagedExport;
        return continuation2;
    }

    @Override
    public final Object invoke(Object attrs, Object continuation) {
        return ((StagedExport) create((CoroutineScope) attrs, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        File file;
        Object ok;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);

        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        ExportViewModel exportViewModel = this.context;
        File file2 = new File(exportViewModel.e().getCacheDir(), "export_staging");
        file2.mkdirs();
        // Clear leftovers of earlier exports before staging a new archive
        File[] files = file2.listFiles();
        // listFiles returns null when the path is not a readable directory, for instance if mkdirs
        // could not create it; the cleanup loop is then skipped.
        if (files != null) {
            for (File file3 : files) {
                try {
                    // A file that cannot be deleted is left in place; its failure is boxed and
                    // dropped, so one stuck file does not stop the export.
                    file3.delete();
                } catch (Throwable th) {
                    ResultUtils.boxFailure(th);
                }
            }
        }
        // The name comes out as staged_ followed by the current nanoTime and .zip, inside the
        // staging folder.
        file = new File(file2, "staged_" + System.nanoTime() + ".zip");
        try {
            OutputStream openOutputStream = new FileOutputStream(file);
            try {
                WriteResult results = (WriteResult) this.collector.invoke(openOutputStream, this.writer);
                // The size is read after flush, from the file on disk, so it covers what the write
                // function has written through the stream.
                openOutputStream.flush();
                long bytes = file.length();
                BackupTarget kind = this.kind;
                ok = new StagedExport2(kind, this.label, file, bytes, results);
            } catch (Throwable th) {
                // On error the stream is closed with the original exception kept as the cause,
                // then that exception is rethrown to the outer catch, which turns it into a
                // failure value.
                Closer.closeFinally(openOutputStream, th);
                throw th;
            }
            Closer.closeFinally(openOutputStream, null);
        } catch (Throwable th2) {
            ok = ResultUtils.boxFailure(th2);
        }
        // A failed export leaves no partial archive behind
        Throwable failure = Result.asFailure(ok);
        if (failure != null) {
            try {
                file.delete();
            } catch (Throwable th3) {
                ResultUtils.boxFailure(th3);
            }
        }
        return new Result(ok);
    }
}
