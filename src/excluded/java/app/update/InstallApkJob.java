package app.update;

import app.settings.bridge.CoroutineScope;

import app.detail.sync.StateFlow;

import app.functions.ClickAction;

import app.base.Unit;
import app.coroutines.Continuation;
import app.intrinsics.CoroutineSingletons;
import app.continuations.ContinuationBase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.compose.runtime.a0_2;
import androidx.core.content.FileProvider;

import app.core.ResultUtils;
import app.files.PathStrategy;
import app.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import app.functions.BindAction;

/**
 * Hands a downloaded APK to the system installer, or runs onFallback if this app may not request
 * package installs.
 */
public final class InstallApkJob extends ContinuationBase implements BindAction {
    public final a0_2 fileState;
    public final ClickAction onFallback;
    public final SearchRepository controller;
    public final Context context;

    public InstallApkJob(SearchRepository searchRepository, Context context, ClickAction clickAction, a0_2 aVar, Continuation continuation) {
        super(2, continuation);
        this.controller = searchRepository;
        this.context = context;
        this.onFallback = clickAction;
        this.fileState = aVar;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        a0_2 aVar = this.fileState;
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
        if (file == null) {
            return unit;
        }
        SearchRepository searchRepository = this.controller;
        StateFlow stateFlow = searchRepository.fileState;
        // Cleared before the permission check, so the file is used up even when onFallback runs.
        stateFlow.setValue(null);
        Context context = this.context;
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            this.onFallback.invoke();
            return unit;
        }
        // Resolve a content URI for the APK under the configured provider roots
        PathStrategy strategy = FileProvider.c(context, "com.example.indexrecord.fileprovider");
        Map.Entry entry = null;
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e2) {
            // A path that cannot be resolved is reported as IllegalArgumentException, not
            // IOException.
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) strategy.roots.entrySet()) {
            String path = ((File) entry2.getValue()).getPath();
            // Picks the containing root with the longest path. The appended "/" stops root /a/b
            // from matching /a/bc.
            if (FileProvider.a(canonicalPath).startsWith(FileProvider.a(path) + "/") && (entry == null || path.length() > ((File) entry.getValue()).getPath().length())) {
                entry = entry2;
            }
        }
        if (entry == null) {
            throw new IllegalArgumentException(Strings.concat("Failed to find configured root that contains ", canonicalPath));
        }
        String path2 = ((File) entry.getValue()).getPath();
        // Example: root "/data/files" and file "/data/files/apk/u.apk" give "apk/u.apk". A root
        // ending in "/" is cut without the extra 1.
        String substring = path2.endsWith("/") ? canonicalPath.substring(path2.length()) : canonicalPath.substring(path2.length() + 1);
        String encode = Uri.encode((String) entry.getKey());
        // The root key and the relative path are encoded separately, and slashes in the relative
        // path stay literal: key "updates" gives "updates/apk/u.apk".
        String str = encode + '/' + Uri.encode(substring, "/");
        Uri build = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(str).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(build, "application/vnd.android.package-archive");
        // 0x10000001 is FLAG_ACTIVITY_NEW_TASK plus FLAG_GRANT_READ_URI_PERMISSION, so the
        // installer can read the content URI.
        intent.addFlags(268435457);
        searchRepository.dismiss();
        context.startActivity(intent);
        return unit;
    }
}
