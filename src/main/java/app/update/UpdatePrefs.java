package app.update;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import android.content.SharedPreferences;

/**
 * prefs is volatile and stays null until LocaleViewModel assigns it, so readers such as
 * SkipVersionAction must check it.
 */
public final class UpdatePrefs {
    public static volatile SharedPreferences prefs;
    public static final UpdatePrefs INSTANCE = new UpdatePrefs();
    public static final MutableStateFlow<UpdateFrequency> checkFrequency;
    public static final StateFlow<UpdateFrequency> checkFrequencyFlow;
    public static final MutableStateFlow<Boolean> useGithubProxy;
    public static final StateFlow<Boolean> useGithubProxyFlow;

    static {
        // Defaults are DAILY frequency and the GitHub proxy on, each exposed read-only over its
        // MutableStateFlow.
        MutableStateFlow<UpdateFrequency> stateFlowMutableStateFlow = StateFlowKt.MutableStateFlow(UpdateFrequency.DAILY);
        checkFrequency = stateFlowMutableStateFlow;
        checkFrequencyFlow = FlowKt.asStateFlow(stateFlowMutableStateFlow);
        MutableStateFlow<Boolean> stateFlowMutableStateFlow2 = StateFlowKt.MutableStateFlow(Boolean.TRUE);
        useGithubProxy = stateFlowMutableStateFlow2;
        useGithubProxyFlow = FlowKt.asStateFlow(stateFlowMutableStateFlow2);
    }
}
