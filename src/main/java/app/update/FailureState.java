package app.update;

/**
 * Failure without a message; ErrorToastJob shows the generic update_error toast for it.
 */
public final class FailureState implements UpdateState {
    public static final FailureState INSTANCE = new FailureState();
}
