/*
 * Holds the framework status for the app in a state flow. load asks StrategyRegistry for a bound
 * FrameworkProvider and stores it. It then publishes either the info loadFramework builds from
 * that provider or IdleState when none is bound. Readers watch the status through the read-only
 * settingFlow.
 */
package app.backup;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import framework.FrameworkProvider;
import strategy.StrategyRegistry;

public final class ModuleLoader {
    public static volatile boolean initialized;
    public static volatile FrameworkProvider provider;
    public static final ModuleLoader INSTANCE = new ModuleLoader();
    /**
     * Scope on the IO dispatcher with a SupervisorJob, so a failing child does not cancel its
     * siblings.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    /**
     * Starts as InitialStatus until load publishes a value.
     */
    public static final MutableStateFlow<FrameworkInfo> state = StateFlowKt.MutableStateFlow(InitialStatus.INSTANCE);
    public static final StateFlow<FrameworkInfo> settingFlow = FlowKt.asStateFlow(ModuleLoader.state);

    // Each provider query is guarded separately so a failing one falls back to its default
    public static FrameworkInfo loadFramework(FrameworkProvider p) {
        String name = "LSPosed";
        List safeScopes = CollectionsKt.emptyList();
        try {
            ArrayList scopes = p.getScopes();
            if (scopes != null) {
                // toList copies the returned scopes, so later changes to the provider's own list
                // do not reach the info.
                safeScopes = CollectionsKt.toList(scopes);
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

        // version stays null when getVersion throws, and a null version is passed on as it is.
        String version = null;
        try {
            version = p.getVersion();
        } catch (Throwable th3) {
        }

        FrameworkInfo info;
        try {
            // If building ActiveFramework throws, the stored provider is cleared and
            // UnknownFramework is reported instead.
            info = new ActiveFramework(name, version, safeScopes);
        } catch (Throwable th4) {
            provider = null;
            info = UnknownFramework.INSTANCE;
        }
        return info;
    }

    /**
     * Takes the framework service that the registration in App.onCreate bound, if any: its
     * framework when one answered, IdleState (module not active) when none did.
     */
    public static void load() {
        FrameworkProvider bound = StrategyRegistry.INSTANCE.getService();
        provider = bound;
        state.setValue(bound != null ? loadFramework(bound) : IdleState.INSTANCE);
    }
}
