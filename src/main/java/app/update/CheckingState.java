package app.update;

/**
 * The state while an update check runs; use INSTANCE rather than new instances.
 */
public final class CheckingState implements UpdateState {
    public static final CheckingState INSTANCE = new CheckingState();
}
