package app.backup;

import stats.RunningStates;

/**
 * Stateless singleton whose answer comes entirely from RunningStates.isRunning.
 */
public final class ImportRunning implements Cancelable {
    public static final ImportRunning INSTANCE = new ImportRunning();

    @Override
    public final boolean isRunning() {
        return RunningStates.isRunning(this);
    }
}
