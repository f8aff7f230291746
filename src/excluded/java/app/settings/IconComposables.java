/*
 * Holds one shared ComposableLambda that wraps ScreenContentLambda selector 16, the body that
 * shows EmptyState.
 */
package app.settings;

import composable.ComposableLambda;

public abstract class IconComposables {
    public static final ComposableLambda lambda0 = new ComposableLambda(-396706210, ScreenContentLambda.pageContent16, false);
}
