/*
 * Stateless UpdateState marker, used through its shared INSTANCE.
 */
package app.update;

public final class DismissedState implements UpdateState {
    public static final DismissedState INSTANCE = new DismissedState();
}
