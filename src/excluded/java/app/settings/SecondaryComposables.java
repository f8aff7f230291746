/*
 * Holds two shared ComposableLambda instances, each wrapping a ResponseCaptureTask singleton with
 * a fixed integer key and the flag false.
 */
package app.settings;

import composable.ComposableLambda;

public abstract class SecondaryComposables {
    public static final ComposableLambda lambda0 = new ComposableLambda(504790038, ResponseCaptureTask.captureQ, false);
    public static final ComposableLambda lambda1 = new ComposableLambda(-1152318219, ResponseCaptureTask.captureR, false);
}
