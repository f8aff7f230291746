/*
 * Keeps one shared composable lambda whose body is ContentLambda.BookIconSlot.
 */
package app.ui2;

public abstract class ComposableHolder {
    public static final composables.ComposableLambda content = new composables.ComposableLambda(-525917703, ContentLambda.BookIconSlot, false);
}
