/*
 * Hands a downloaded APK to the system installer. invoke builds a fresh job from the same
 * controller, context, fallback and file state and runs it at once, and the body never suspends
 * and always returns Unit. It reads the file once and clears the controller's file flow. Then it
 * either calls the fallback, when this app may not request package installs, or opens the APK
 * through a FileProvider content URI and dismisses the controller.
 */
package app.update;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.compose.runtime.State;
import androidx.core.content.FileProvider;

import app.core.ResultUtils;

import java.io.File;

public final class InstallApkJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final State fileState;
    public final Function0 onFallback;
    public final LocaleViewModel controller;
    public final Context context;

    public InstallApkJob(LocaleViewModel searchRepository, Context context, Function0 clickAction, State aVar, Continuation continuation) {
        super(2, continuation);
        this.controller = searchRepository;
        this.context = context;
        this.onFallback = clickAction;
        this.fileState = aVar;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        State aVar = this.fileState;
        return new InstallApkJob(this.controller, this.context, this.onFallback, aVar, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        InstallApkJob installApkJob = (InstallApkJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        installApkJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        File file = (File) this.fileState.getValue();
        Unit unit = Unit.INSTANCE;
        // With no file there is nothing to install, and the controller's flow is left untouched.
        if (file == null) {
            return unit;
        }
        LocaleViewModel searchRepository = this.controller;
        MutableStateFlow<File> stateFlow = searchRepository.fileState;
        // The flow is cleared before the permission check, so the file is taken out of it on both
        // the fallback path and the install path.
        stateFlow.setValue(null);
        Context context = this.context;
        // canRequestPackageInstalls is false until the user allows installs from this app. In that
        // case the fallback runs and the controller is not dismissed.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            this.onFallback.invoke();
            return unit;
        }
        // A content URI for the APK under the provider's roots (res/xml/update_paths.xml), e.g.
        // content://com.example.indexrecord.fileprovider/updates/u.apk.
        Uri build = FileProvider.getUriForFile(context, "com.example.indexrecord.fileprovider", file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(build, "application/vnd.android.package-archive");
        // The installer is granted read access to the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // dismiss comes before startActivity, so if starting the installer throws, the controller
        // has already been dismissed.
        searchRepository.dismiss();
        context.startActivity(intent);
        return unit;
    }
}
