/*
 * Builds one composable block once, when the class loads, around the shared spacer item content
 * instance.
 */
package app.ui.content;

import composition.ComposableBlock;

public abstract class DefaultSortLabel {
    public static final ComposableBlock defaultLabel;

    static {
        SpacerItemContent instance = SpacerItemContent.INSTANCE;
        defaultLabel =  new ComposableBlock(1821668923, instance, false);
    }

}
