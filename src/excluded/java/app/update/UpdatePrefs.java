package app.update;

import app.detail.sync.SettingFlow;
import app.detail.sync.FlowKt;
import app.detail.sync.StateFlow;

import android.content.SharedPreferences;

/**
 * prefs is volatile and stays null until assigned, so readers such as SkipVersionAction must check
 * it.
 */
public final class UpdatePrefs {
    public static volatile SharedPreferences prefs;
    public static final UpdatePrefs INSTANCE = new UpdatePrefs();
    public static final StateFlow dailyState;
    public static final SettingFlow dailyFlow;
    public static final StateFlow enabledState;
    public static final SettingFlow enabledFlow;

    static {
        // Defaults are DAILY frequency and updates enabled, each exposed as a SettingFlow over its
        // StateFlow.
        StateFlow stateFlowMutableStateFlow = FlowKt.MutableStateFlow(UpdateFrequency.DAILY);
        dailyState = stateFlowMutableStateFlow;
        dailyFlow = FlowKt.asSettingFlow(stateFlowMutableStateFlow);
        StateFlow stateFlowMutableStateFlow2 = FlowKt.MutableStateFlow(Boolean.TRUE);
        enabledState = stateFlowMutableStateFlow2;
        enabledFlow = FlowKt.asSettingFlow(stateFlowMutableStateFlow2);
    }
}
