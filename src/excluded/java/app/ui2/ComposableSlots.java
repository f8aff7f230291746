/*
 * Holds three shared composable lambdas, each with a fixed key. bookSlot wraps
 * ContentLambda.LabelSlot, labelSlot wraps TextButtonLabel.instance, and actionSlot wraps
 * ContentLambda.ActionSlot.
 */
package app.ui2;

public abstract class ComposableSlots {
    public static final composables.ComposableLambda bookSlot = new composables.ComposableLambda(997829392, ContentLambda.LabelSlot, false);
    public static final composables.ComposableLambda labelSlot = new composables.ComposableLambda(1554572440, TextButtonLabel.instance, false);
    public static final composables.ComposableLambda actionSlot = new composables.ComposableLambda(113413599, ContentLambda.ActionSlot, false);
}
