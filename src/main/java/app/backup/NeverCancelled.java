package app.backup;

import stats.CancelDefaults;

/**
 * Stateless singleton whose answer comes entirely from CancelDefaults.isDefault.
 */
public final class NeverCancelled implements Cancelable {
    public static final NeverCancelled INSTANCE = new NeverCancelled();

    @Override
    public final boolean isCancelled() {
        return CancelDefaults.isDefault(this);
    }
}
