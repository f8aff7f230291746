package app.backup;

import stats.CancelDefaults;

/**
 * Stateless singleton whose answer comes entirely from CancelDefaults.isDefault.
 */
public final class DefaultPredicate implements Cancelable {
    public static final DefaultPredicate INSTANCE = new DefaultPredicate();

    @Override
    public final boolean isCancelled() {
        return CancelDefaults.isDefault(this);
    }
}
