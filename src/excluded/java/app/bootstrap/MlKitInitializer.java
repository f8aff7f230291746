/*
 * Sets up a module at construction time. It prepares the context through ContextUtils, makes sure
 * the shared TextRuntimeProvider instance exists, and submits two tasks to the TaskExecutor: one
 * given this object and one given the settings. The tag is fixed to "common". A module install is
 * requested from ModuleInstaller only when the static moduleNames filter maps that tag.
 */
package app.bootstrap;

import android.content.Context;

import app.mlkit.ContextUtils;
import app.mlkit.SharedSettings;
import app.mlkit.TaskExecutor;
import app.modules.ModuleInstaller;
import app.observe.SwitchCallable;

import java.util.HashMap;
import java.util.Objects;

public final class MlKitInitializer {

    public static final FileSuffixFilter moduleNames = FileSuffixFilter.of(1, new Object[]{"optional-module-barcode","com.google.android.gms.vision.barcode"},null);
    public final String moduleTag;

    public MlKitInitializer(Context context, SharedSettings settings) {
        new HashMap();
        new HashMap();
        context.getPackageName();
        ContextUtils.prepare(context);
        // The shared runtime instance is created once, on first use.
        synchronized (TextRuntimeProvider.class) {
            if (TextRuntimeProvider.primaryInstance == null) {
                TextRuntimeProvider.primaryInstance = new TextRuntimeProvider(0);
            }
        }
        String str = "common";
        this.moduleTag = str;
        TaskExecutor.getInstance().submit(new SwitchCallable(1, this));
        // This check comes after the first task is submitted, so a null settings throws
        // NullPointerException from the constructor with that task already queued.
        Objects.requireNonNull(settings);
        TaskExecutor.getInstance().submit(new SettingsTask(settings, 0));
        FileSuffixFilter fileSuffixFilter = moduleNames;
        // With no entry for the tag, the constructor ends without requesting any module.
        if (fileSuffixFilter.containsKey(str)) {
            ModuleInstaller.request(context, (String) fileSuffixFilter.get(str), false);
        }
    }
}
