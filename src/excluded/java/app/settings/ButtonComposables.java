/*
 * Holds five shared ComposableLambda instances, each built once at class load from a fixed integer
 * key, a singleton body from ScreenContentLambda or ResponseCaptureTask, and the flag false;
 * lambda1, lambda2 and lambda4 wrap the ScreenContentLambda bodies for selectors 13, 14 and 15.
 */
package app.settings;

import composable.ComposableLambda;

public abstract class ButtonComposables {
    public static final ComposableLambda lambda0 = new ComposableLambda(-1269448281, ResponseCaptureTask.captureC, false);
    public static final ComposableLambda lambda1 = new ComposableLambda(202626752, ScreenContentLambda.pageContent13, false);
    public static final ComposableLambda lambda2 = new ComposableLambda(-481603553, ScreenContentLambda.pageContent14, false);
    public static final ComposableLambda lambda3 = new ComposableLambda(-1931037754, ResponseCaptureTask.captureD, false);
    public static final ComposableLambda lambda4 = new ComposableLambda(-458962721, ScreenContentLambda.pageContent15, false);
}
