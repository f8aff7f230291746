/*
 * Maps each RelatedTargetState ordinal to a case number for int switches: RECORDED 1,
 * REFERENCE_ONLY 2, MISSING 3, and 0 for any state not listed. Each store catches
 * NoSuchFieldError, so a missing constant leaves its slot at 0 and class initialization still
 * succeeds.
 */
package app.metadata;

import com.dalvalor.indexrecord.data.model.RelatedTargetState;

public abstract class RelatedTargetStateMapping {

    /**
     * Sized to the enum's value count and indexed by ordinal.
     */
    public static final int[] $SwitchMap$com$dalvalor$indexrecord$data$model$RelatedTargetState;

    static {
        int[] mapping = new int[RelatedTargetState.values().length];
        try {
            mapping[RelatedTargetState.RECORDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[RelatedTargetState.REFERENCE_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[RelatedTargetState.MISSING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$dalvalor$indexrecord$data$model$RelatedTargetState = mapping;
    }
}
