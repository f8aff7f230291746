package app.backup;

/**
 * The single query shared by the singletons and by SavingState.
 */
public interface Cancelable {
    boolean isCancelled();
}
