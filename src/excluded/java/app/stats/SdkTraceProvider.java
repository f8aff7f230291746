/*
 * Resolves objects through two abstract provider hooks, and calls a tracing helper only on newer
 * Android versions.
 */
package app.stats;

import android.os.Build;

import java.util.Set;

public abstract class SdkTraceProvider {
    public Object resolve(Class clazz) {
        N4.a_2 provider = providerFor(clazz);
        // Returns null when providerFor returns null, rather than failing.
        return provider != null ? provider.get() : null;
    }

    public abstract N4.a_2 providerFor(Class clazz);

    public Set resolveSet(Class clazz) {
        // There is no null check here, so a null provider from providerForSet throws
        // NullPointerException.
        return (Set) providerForSet(clazz).get();
    }

    public abstract N4.a_2 providerForSet(Class clazz);

    public static final void applyTraceWhenSupported(long j, String str) {
        // Below API level 29 the call is skipped and nothing happens.
        if (Build.VERSION.SDK_INT >= 29) {
            j2.A_2.j(j, str);
        }
    }
}
