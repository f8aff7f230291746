package app.backup;

import stats.RunningStates;

/**
 * Stateless singleton whose answer comes entirely from RunningStates.isRunning.
 */
public final class AlwaysFalse implements Cancelable {
    public static final AlwaysFalse INSTANCE = new AlwaysFalse();

    @Override
    public final boolean isRunning() {
        return RunningStates.isRunning(this);
    }
}
