package app.update;

/**
 * A manual check that found no newer version; ErrorToastJob shows the update_error toast for it.
 */
public final class UpToDateState implements UpdateState {
    public static final UpToDateState INSTANCE = new UpToDateState();
}
