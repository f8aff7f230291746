/*
 * Takes a Uri chosen for export or import and starts the matching background job on
 * ExportViewModel, using its _exportState flow as a guard. Selector 0 saves an already staged
 * export to the Uri; any other selector imports from the Uri. Both paths ignore a null Uri, and
 * both write a new state before launching their job.
 */
package app.settings;

import app.detail.sync.StateFlow;

import app.backup.ExportViewModel;
import app.backup.SaveArchiveJob;
import app.backup.ImportRunning;
import app.backup.StagedExport;
import app.backup.ImportFromUri;
import app.backup.ReadyToSave;
import app.backup.SavingState;
import app.backup.Cancelable;

import app.settings.bridge.CoroutineLaunchKt;

import android.net.Uri;

import androidx.lifecycle.P_2;

import functions.ClickCallback;

import base.Unit;

public final class UriPickHandler implements ClickCallback {
    public final int selector;
    public final ExportViewModel viewModel;

    public UriPickHandler(ExportViewModel exportViewModel, int i) {
        this.selector = i;
        this.viewModel = exportViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                Uri uri = (Uri) obj;
                if (uri != null) {
                    ExportViewModel exportViewModel = this.viewModel;
                    StateFlow stateFlow = exportViewModel._exportState;
                    Object value = stateFlow.getValue();
                    // A save starts only from the ReadyToSave state; in any other state the Uri is
                    // dropped and nothing changes.
                    if (value instanceof ReadyToSave) {
                        StagedExport stagedExport = ((ReadyToSave) value).staged;
                        // Switching to SavingState before the launch means a repeated callback no
                        // longer sees ReadyToSave and does nothing. SavingState receives the
                        // staged format, 0L and the staged size in bytes.
                        stateFlow.updateState(null, new SavingState(stagedExport.format, 0L, stagedExport.sizeBytes));
                        // SaveArchiveJob receives the view model, the Uri and the staged export,
                        // and is launched in the scope that P_2.i returns for the view model.
                        CoroutineLaunchKt.launch(P_2.i(exportViewModel), null, new SaveArchiveJob(exportViewModel, uri, stagedExport, null), 3);
                    }
                }
                return Unit.INSTANCE;
            default:
                Uri uri2 = (Uri) obj;
                // A null Uri leaves the export state untouched on the import path as well.
                if (uri2 != null) {
                    ExportViewModel exportViewModel2 = this.viewModel;
                    StateFlow stateFlow2 = exportViewModel2._exportState;
                    // The current state must be a Cancelable, or this cast throws. The state
                    // becomes ImportRunning before ImportFromUri launches.
                    if (!((Cancelable) stateFlow2.getValue()).isRunning()) {
                        stateFlow2.updateState(null, ImportRunning.INSTANCE);
                        CoroutineLaunchKt.launch(P_2.i(exportViewModel2), null, new ImportFromUri(exportViewModel2, uri2, null), 3);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
