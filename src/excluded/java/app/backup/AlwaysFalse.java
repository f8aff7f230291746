package app.backup;

import stats.CancelDefaults;

/**
 * Stateless singleton whose answer comes entirely from CancelDefaults.isDefault.
 */
public final class AlwaysFalse implements Cancelable {
    public static final AlwaysFalse INSTANCE = new AlwaysFalse();

    @Override
    public final boolean isCancelled() {
        return CancelDefaults.isDefault(this);
    }
}
