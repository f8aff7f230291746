/*
 * Handles two update-prompt actions, chosen by kind, that both act on the controller passed in.
 * Skipping reads the current result flow, stores a version key in the shared preferences held by
 * UpdatePrefs, and replaces the result with DismissedState. The other kind delegates to
 * checkForUpdate(false).
 */
package app.update;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.SharedPreferences;

/**
 * kind 0 records the offered version as skipped and dismisses the update; any other kind starts
 * a manual check (the settings card).
 */
public final class SkipVersionAction implements Function0<Object> {
    public final int kind;
    public final LocaleViewModel controller;

    public SkipVersionAction(LocaleViewModel searchRepository, int i) {
        this.kind = i;
        this.controller = searchRepository;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        LocaleViewModel searchRepository = this.controller;
        switch (i) {
            case 0:
                Object value = searchRepository.result.getValue();
                AvailableState availableState;
                if (value instanceof AvailableState)
                    availableState = (AvailableState) value;
                else
                    availableState = null;

                // If the result is not an AvailableState, for example when it is already
                // DismissedState, the action does nothing and the state is kept.
                if (availableState != null) {
                    AppUpdateInfo info = availableState.info;
                    // The key is the version name and code joined by a colon, so versionName 2.1
                    // and versionCode 21 give "2.1:21".
                    String skipKey = info.getVersionName() + ":" + info.getVersionCode();
                    SharedPreferences prefs = UpdatePrefs.prefs;
                    // If prefs is still null, the key is not saved, but the state is dismissed
                    // anyway.
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor editor1 = editor.putString("skipped_update_version", skipKey);
                            if (editor1 != null)
                                editor1.apply();
                        }
                    }
                    MutableStateFlow<UpdateState> state = searchRepository.result;
                    state.setValue(DismissedState.INSTANCE);
                }
                break;
            default:
                searchRepository.checkForUpdate(false);
                break;
        }
        return Unit.INSTANCE;
    }
}
