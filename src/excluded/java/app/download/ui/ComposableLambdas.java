/*
 * Builds twenty-eight static wrappers when the class loads, each pairing a distinct int key with
 * one content value taken from AppLanguage's ENTRY constants or from a ButtonSamples getter,
 * always with false as the last argument. Fields initialize in declaration order, so every
 * ButtonSamples getter runs once during this class's initialization and later reads return the
 * same stored objects. The class is abstract, so it is used only through these fields.
 */
package app.download.ui;

import n0.d_2;

/**
 * Shared singletons, each wrapping one fixed entry, so these entries keep no state per call.
 */
public abstract class ComposableLambdas {
    /**
     * The first number is a key kept with its entry; change a key or its pairing and the wrapper
     * no longer has the key it was created with.
     */
    public static final d_2 LAMBDA_0 = new d_2(-1472009693, AppLanguage.ENTRY_0, false);
    /**
     * LAMBDA_1 wraps ENTRY_8, not ENTRY_1, so the numbering here does not follow the entry
     * indices.
     */
    public static final d_2 LAMBDA_1 = new d_2(-55233762, AppLanguage.ENTRY_8, false);
    /**
     * Content here comes from a ButtonSamples.INSTANCE getter rather than an AppLanguage field;
     * the getter is called once at class initialization, so the reference passed in is fixed from
     * then on.
     */
    public static final d_2 LAMBDA_2 = new d_2(2005806308, ButtonSamples.INSTANCE.getLOADING_INDICATOR_CONTENT(), false);
    public static final d_2 LAMBDA_3 = new d_2(674814715, ButtonSamples.INSTANCE.getREJECT_SPACED_CONTENT(), false);
    public static final d_2 LAMBDA_4 = new d_2(-1183162925, ButtonSamples.INSTANCE.getRETRY_SPACED_CONTENT(), false);
    public static final d_2 LAMBDA_5 = new d_2(-285568364, ButtonSamples.INSTANCE.getOK_CONTENT(), false);
    public static final d_2 LAMBDA_6 = new d_2(-1103394445, ButtonSamples.INSTANCE.getRETRY_TEXT_CONTENT(), false);
    public static final d_2 LAMBDA_7 = new d_2(-1495369042, ButtonSamples.INSTANCE.getFEEDBACK_OK_CONTENT(), false);
    public static final d_2 LAMBDA_8 = new d_2(-2000316156, ButtonSamples.INSTANCE.getTRY_AGAIN_CONTENT(), false);
    /**
     * LAMBDA_9 through LAMBDA_15 take ENTRY_1 through ENTRY_7 in order, so together with LAMBDA_0
     * and LAMBDA_1 each of ENTRY_0 to ENTRY_8 is used exactly once.
     */
    public static final d_2 LAMBDA_9 = new d_2(238266887, AppLanguage.ENTRY_1, false);
    public static final d_2 LAMBDA_10 = new d_2(2141163914, AppLanguage.ENTRY_2, false);
    public static final d_2 LAMBDA_11 = new d_2(-702092946, AppLanguage.ENTRY_3, false);
    public static final d_2 LAMBDA_12 = new d_2(226403921, AppLanguage.ENTRY_4, false);
    public static final d_2 LAMBDA_13 = new d_2(770185647, AppLanguage.ENTRY_5, false);
    public static final d_2 LAMBDA_14 = new d_2(1698682514, AppLanguage.ENTRY_6, false);
    public static final d_2 LAMBDA_15 = new d_2(-2052503056, AppLanguage.ENTRY_7, false);
    /**
     * The remaining fields go back to ButtonSamples getters; across the class no getter and no key
     * appears twice, so a new field needs a key not already listed to keep them distinct.
     */
    public static final d_2 LAMBDA_16 = new d_2(376751863, ButtonSamples.INSTANCE.getSTART_RECORD_CONTENT(), false);
    public static final d_2 LAMBDA_17 = new d_2(-910568082, ButtonSamples.INSTANCE.getRECORD_PROCESSING_CONTENT(), false);
    public static final d_2 LAMBDA_18 = new d_2(-333372369, ButtonSamples.INSTANCE.getDOWNLOAD_SETTINGS_CONTENT(), false);
    public static final d_2 LAMBDA_19 = new d_2(243823344, ButtonSamples.INSTANCE.getDOWNLOAD_PROCESSING_CONTENT(), false);
    public static final d_2 LAMBDA_20 = new d_2(1437480232, ButtonSamples.INSTANCE.getUPGRADE_ACTION_CONTENT(), false);
    public static final d_2 LAMBDA_21 = new d_2(702269290, ButtonSamples.INSTANCE.getREJECT_CONTENT(), false);
    public static final d_2 LAMBDA_22 = new d_2(-2141296644, ButtonSamples.INSTANCE.getREJECT_DISMISS_CONTENT(), false);
    public static final d_2 LAMBDA_23 = new d_2(1455858375, ButtonSamples.INSTANCE.getDOWNLOAD_TTL_CONTENT(), false);
    public static final d_2 LAMBDA_24 = new d_2(-98760254, ButtonSamples.INSTANCE.getDOWNLOAD_TTL_DISMISS_CONTENT(), false);
    public static final d_2 LAMBDA_25 = new d_2(-291159416, ButtonSamples.INSTANCE.getRETRY_ACTION_CONTENT(), false);
    public static final d_2 LAMBDA_26 = new d_2(-1340364930, ButtonSamples.INSTANCE.getRETRY_DISMISS_CONTENT(), false);
    /**
     * Last of the twenty-eight fields; the third argument is false in every one of them.
     */
    public static final d_2 LAMBDA_27 = new d_2(1156721705, ButtonSamples.INSTANCE.getPAUSE_CONTENT(), false);
}
