/*
 * Applies one step of a transform gesture to three float states. The scale is multiplied by the
 * zoom change and clamped to the range 1 to 5. The pan is added to the offsets only while the
 * scale stays above 1, and both offsets reset to zero once it returns to 1.
 */
package app.ui.components;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.ui.geometry.Offset;

import app.stats.SubjectCardKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class DragOffsetUpdate implements Function3 {
    public final MutableFloatState scale;
    public final MutableFloatState offsetX;
    public final MutableFloatState offsetY;

    public DragOffsetUpdate(MutableFloatState scale, MutableFloatState offsetX, MutableFloatState offsetY) {
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        float zoomChange = ((Float) arg1).floatValue();
        Offset pan = (Offset) arg2;
        // The pan offset packs x in the high 32 bits and y in the low 32 bits.
        float panX = Float.intBitsToFloat((int) (pan.getPackedValue() >> 32));
        float panY = Float.intBitsToFloat((int) (4294967295L & pan.getPackedValue()));
        ((Float) arg3).floatValue();
        MutableFloatState scale = this.scale;
        // Scale 2 with zoom 3 gives 6, which is clamped to 5; scale 1.2 with zoom 0.5 gives 0.6,
        // which is clamped to 1.
        float coerceIn = SubjectCardKt.INSTANCE.coerceIn(scale.getFloatValue() * zoomChange, 1.0F, 5.0F);
        scale.setFloatValue(coerceIn);
        final MutableFloatState offsetX = this.offsetX;
        final MutableFloatState offsetY = this.offsetY;
        {
            // The scale is stored before this test, so the test uses the clamped value: at exactly
            // 1 both offsets reset to zero, and otherwise the pan adds to them, so offsetX 10 with
            // panX -4 becomes 6.
            if (!(coerceIn == 1.0F)) {
                offsetX.setFloatValue(offsetX.getFloatValue() + panX);
                offsetY.setFloatValue(offsetY.getFloatValue() + panY);
            } else {
                offsetX.setFloatValue(0.0F);
                offsetY.setFloatValue(0.0F);
            }
            return Unit.INSTANCE;
        }
    }
}
