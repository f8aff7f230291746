package app.thread.ui;

import n0.d_2;

/**
 * Shared composable lambda wrapping {@code AppLanguage.CONTENT}.
 */
public abstract class ComposableCacheA {
    /**
     * One instance is created when the class loads, so every use sees the same object.
     */
    public static final d_2 CACHE_A =
            new d_2(-917986121, AppLanguage.CONTENT, false);
}
