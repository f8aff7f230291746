/*
 * Runs one APK download as a coroutine body that finishes without suspending. create copies the
 * file name, target file, controller and update info into a fresh instance bound to the new
 * continuation and stores the scope in input. invoke does that and then runs invokeSuspend at once
 * with Unit. The outcome comes back wrapped in a Result instead of being thrown.
 */
package app.update;

import app.settings.bridge.CoroutineScope;

import app.base.Result;
import app.base.Unit;
import app.coroutines.Continuation;
import app.intrinsics.CoroutineSingletons;
import app.continuations.ContinuationBase;
import app.functions.BindAction;

import app.core.ResultUtils;
import app.lambda.DispatchLambda;
import app.net.HttpClient;

import java.io.File;

public final class DownloadJob extends ContinuationBase implements BindAction {
    public Object input;
    public final String fileName;
    public final File file;
    public final SearchRepository controller;
    public final AppUpdateInfo callback;

    public DownloadJob(String str, File file, SearchRepository searchRepository, AppUpdateInfo appUpdateInfo, Continuation continuation) {
        super(2, continuation);
        this.fileName = str;
        this.file = file;
        this.controller = searchRepository;
        this.callback = appUpdateInfo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AppUpdateInfo appUpdateInfo = this.callback;
        DownloadJob downloadJob = new DownloadJob(this.fileName, this.file, this.controller, appUpdateInfo, continuation);
        downloadJob.input = obj;
        return downloadJob;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DownloadJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.input;
        Object obj2 = this.file;
        try {
            HttpClient client = UpdateChecker.client;
            // The download runs inline in this call, and the third argument wraps the controller
            // and update info in a DispatchLambda of kind 16.
            UpdateChecker.downloadApk(this.fileName, this.file, new DispatchLambda(this.controller, 16, this.callback));
        } catch (Throwable th) {
            // Any Throwable, errors included, becomes a failure value in place of the file, so
            // callers must unwrap the Result to tell success from failure.
            obj2 = ResultUtils.createFailure(th);
        }
        return new Result(obj2);
    }
}
