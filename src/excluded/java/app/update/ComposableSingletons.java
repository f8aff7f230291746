/*
 * Builds two shared ComposableLambda instances once, when the class initializes, each from a
 * LambdaContent constant with a fixed integer key and a false flag.
 */
package app.update;

import app.compose.ComposableLambda;

public abstract class ComposableSingletons {
    public static final ComposableLambda firstLambda;
    public static final ComposableLambda secondLambda;

    static {
        LambdaContent first = LambdaContent.FIRST;
        firstLambda = new ComposableLambda(-1348499206, first, false);
        LambdaContent second = LambdaContent.SECOND;
        secondLambda = new ComposableLambda(-1075769359, second, false);
    }
}
