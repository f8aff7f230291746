/*
 * Holds nineteen shared ComposableLambda instances, each built once at class load from a fixed
 * integer key, a singleton body and the flag false, so every reference reads the same static
 * object. The bodies alternate between ResponseCaptureTask captures and ScreenContentLambda page
 * content. The page content here covers selectors 4 to 12: single text lines, one error-coloured
 * label and the cached warning icon.
 */
package app.settings;

import composable.ComposableLambda;

public abstract class ItemComposables {
    public static final ComposableLambda lambda0 = new ComposableLambda(390530805, ResponseCaptureTask.captureS, false);
    public static final ComposableLambda lambda1 = new ComposableLambda(-1948311446, ResponseCaptureTask.captureY, false);
    /**
     * pageContent9 draws the warning icon vector, which is built on first use and then cached in
     * IconHolder, tinted with the theme's error colour at size 36.
     */
    public static final ComposableLambda lambda2 = new ComposableLambda(-1045143173, ScreenContentLambda.pageContent9, false);
    /**
     * pageContent10 is the only text body in this holder that sets a colour and weight, using the
     * theme's error colour and medium weight.
     */
    public static final ComposableLambda lambda3 = new ComposableLambda(-1747739012, ScreenContentLambda.pageContent10, false);
    public static final ComposableLambda lambda4 = new ComposableLambda(1437401080, ResponseCaptureTask.captureZ, false);
    public static final ComposableLambda lambda5 = new ComposableLambda(-445525569, ScreenContentLambda.pageContent11, false);
    public static final ComposableLambda lambda6 = new ComposableLambda(-2125097041, ResponseCaptureTask.captureA, false);
    public static final ComposableLambda lambda7 = new ComposableLambda(858592182, ScreenContentLambda.pageContent12, false);
    public static final ComposableLambda lambda8 = new ComposableLambda(1897433968, ResponseCaptureTask.captureB, false);
    public static final ComposableLambda lambda9 = new ComposableLambda(586155895, ScreenContentLambda.pageContent4, false);
    public static final ComposableLambda lambda10 = new ComposableLambda(1624997681, ResponseCaptureTask.captureT, false);
    public static final ComposableLambda lambda11 = new ComposableLambda(313719608, ScreenContentLambda.pageContent5, false);
    public static final ComposableLambda lambda12 = new ComposableLambda(1352561394, ResponseCaptureTask.captureU, false);
    public static final ComposableLambda lambda13 = new ComposableLambda(41283321, ScreenContentLambda.pageContent6, false);
    public static final ComposableLambda lambda14 = new ComposableLambda(-1533261064, ResponseCaptureTask.captureV, false);
    public static final ComposableLambda lambda15 = new ComposableLambda(1353980282, ResponseCaptureTask.captureW, false);
    public static final ComposableLambda lambda16 = new ComposableLambda(243903039, ScreenContentLambda.pageContent7, false);
    public static final ComposableLambda lambda17 = new ComposableLambda(807688820, ResponseCaptureTask.captureX, false);
    /**
     * pageContent8 shows the same string resource as pageContent15, which
     * ButtonComposables.lambda4 wraps, so editing that resource changes both.
     */
    public static final ComposableLambda lambda18 = new ComposableLambda(-503589253, ScreenContentLambda.pageContent8, false);
}
