package app.update;

import app.detail.sync.StateFlow;

import app.functions.ClickAction;

import app.base.Unit;

import android.content.SharedPreferences;

/**
 * kind 0 records the offered version as skipped and dismisses the update; any other kind only
 * hides the dialog.
 */
public final class SkipVersionAction implements ClickAction {
    public final int kind;
    public final SearchRepository controller;

    public SkipVersionAction(SearchRepository searchRepository, int i) {
        this.kind = i;
        this.controller = searchRepository;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        SearchRepository searchRepository = this.controller;
        switch (i) {
            case 0:
                Object value = searchRepository.state.getValue();
                AvailableState availableState;
                if (value instanceof AvailableState)
                    availableState = (AvailableState) value;
                else
                    availableState = null;

                // Only an AvailableState carries update info; in any other state this does
                // nothing.
                if (availableState != null) {
                    AppUpdateInfo info = availableState.info;
                    // versionName 1.2.0 with versionCode 42 gives "1.2.0:42".
                    String skipKey = info.versionName + ":" + info.versionCode;
                    SharedPreferences prefs = UpdatePrefs.prefs;
                    // When prefs is not set, the skip is not stored, but the state still moves to
                    // DismissedState.
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor editor1 = editor.putString("skipped_update_version", skipKey);
                            if (editor1 != null)
                                editor1.apply();
                        }
                    }
                    StateFlow state = searchRepository.state;
                    state.updateState(null, DismissedState.INSTANCE);
                }
                break;
            default:
                searchRepository.setDialogVisible(false);
                break;
        }
        return Unit.INSTANCE;
    }
}
