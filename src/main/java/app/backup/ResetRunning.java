package app.backup;

import stats.RunningStates;

/**
 * Stateless singleton whose answer comes entirely from RunningStates.isRunning.
 */
public final class ResetRunning implements Cancelable {
    public static final ResetRunning INSTANCE = new ResetRunning();

    @Override
    public final boolean isRunning() {
        return RunningStates.isRunning(this);
    }
}
