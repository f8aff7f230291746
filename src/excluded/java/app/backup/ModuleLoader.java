package app.backup;

import java.util.ArrayList;
import java.util.List;

import collections.CollectionUtils;
import collections.EmptyList;
import core.ScopeFactory;
import app.detail.sync.FlowKt;
import app.detail.sync.SettingFlow;
import app.detail.sync.StateFlow;
import framework.FrameworkProvider;
import app.settings.bridge.CoroutineLaunchKt;
import app.settings.bridge.DispatcherHolder;
import scope.AppScope;

/**
 * Process-wide holder. loaded and provider are volatile so a write on one thread is seen by
 * readers on another.
 */
public final class ModuleLoader {
    public static volatile boolean loaded;
    public static volatile FrameworkProvider provider;
    public static final ModuleLoader INSTANCE = new ModuleLoader();
    public static final AppScope scope = CoroutineLaunchKt.scopeOf(ScopeFactory.combine(CoroutineLaunchKt.defaultContext(), DispatcherHolder.INSTANCE));
    public static final StateFlow state = FlowKt.stateOf(InitialStatus.INSTANCE);
    /**
     * Derived from state during static initialisation, so this field must stay declared after
     * state.
     */
    public static final SettingFlow settingFlow = FlowKt.toSettingFlow(ModuleLoader.state);

    // Each provider query is guarded separately so a failing one falls back to its default
    public static FrameworkInfo loadFramework(FrameworkProvider p) {
        // Default name, used when the provider returns null or throws.
        String name = "LSPosed";
        List safeScopes = EmptyList.INSTANCE;
        try {
            ArrayList scopes = p.getScopes();
            if (scopes != null) {
                safeScopes = CollectionUtils.copyToList(scopes);
            }
        } catch (Throwable th) {
        }
        try {
            String providerName = p.getName();
            if (providerName != null) {
                name = providerName;
            }
        } catch (Throwable th2) {
        }

        // Version stays null if the provider throws, and that null is passed on.
        String version = null;
        try {
            version = p.getVersion();
        } catch (Throwable th3) {
        }

        FrameworkInfo info;
        try {
            info = new ActiveFramework(name, version, safeScopes);
        } catch (Throwable th4) {
            // Only a failure while building the result clears the shared provider and falls back
            // to UnknownFramework.
            provider = null;
            info = UnknownFramework.INSTANCE;
        }
        return info;
    }
}
