/*
 * Export state whose running check goes, by default, to RunningStates.isRunning.
 */
package app.backup;

public interface Cancelable extends ExportState {
    default boolean isRunning() {
        return stats.RunningStates.isRunning(this);
    }
}
