package app.thread.ui;

import n0.d_2;

/**
 * Shared composable lambda wrapping {@code AppLanguage.CONTENT_B}.
 */
public abstract class ComposableCacheB {
    /**
     * One instance is created at class load; PlaceholderContent case 0 passes it to Y.y0_2.p.
     */
    public static final d_2 CACHE_B =
            new d_2(-1559499257, AppLanguage.CONTENT_B, false);
}
