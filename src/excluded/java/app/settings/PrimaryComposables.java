/*
 * Holds five shared ComposableLambda instances: four wrap ScreenContentLambda selectors 0 to 3,
 * and one wraps a ResponseCaptureTask capture. The selector 2 badge text held in lambda3 is also
 * passed as chip content inside the selector 3 header layout.
 */
package app.settings;

import composable.ComposableLambda;

public abstract class PrimaryComposables {
    public static final ComposableLambda lambda0 = new ComposableLambda(-1404588128, ScreenContentLambda.pageContent0, false);
    public static final ComposableLambda lambda1 = new ComposableLambda(2058697474, ResponseCaptureTask.captureP, false);
    public static final ComposableLambda lambda2 = new ComposableLambda(-511314917, ScreenContentLambda.pageContent1, false);
    public static final ComposableLambda lambda3 = new ComposableLambda(281729534, ScreenContentLambda.pageContent2, false);
    public static final ComposableLambda lambda4 = new ComposableLambda(-839423479, ScreenContentLambda.pageContent3, false);
}
