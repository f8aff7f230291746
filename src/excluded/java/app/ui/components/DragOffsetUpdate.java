package app.ui.components;

import androidx.compose.runtime.J0_2;

import app.actions.ComposableContent;
import app.compose.layout.SizeBox;
import app.stats.SubjectCardKt;

import kotlin.Unit;

/**
 * Transform handler that applies a zoom change to scale and adds a pan to the two offsets.
 */
public final class DragOffsetUpdate implements ComposableContent {
    public final J0_2 scale;
    public final J0_2 offsetX;
    public final J0_2 offsetY;

    public DragOffsetUpdate(J0_2 scale, J0_2 offsetX, J0_2 offsetY) {
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        float zoomChange = ((Float) arg1).floatValue();
        SizeBox pan = (SizeBox) arg2;
        // The pan offset packs x in the high 32 bits and y in the low 32 bits.
        float panX = Float.intBitsToFloat((int) (pan.packedValue >> 32));
        float panY = Float.intBitsToFloat((int) (4294967295L & pan.packedValue));
        ((Float) arg3).floatValue();
        J0_2 scale = this.scale;
        // Scale stays within 1 to 5. For example, 4 × 1.5 = 6 is stored as 5, and 0.8 × 0.5 = 0.4
        // is stored as 1.
        float coerceIn = SubjectCardKt.coerceIn(scale.f() * zoomChange, 1.0F, 5.0F);
        scale.g(coerceIn);
        final J0_2 offsetX = this.offsetX;
        final J0_2 offsetY = this.offsetY;
        {
            // At a scale of exactly 1 the offsets reset to 0 and the pan is dropped. Pans build up
            // only while zoomed in.
            if (!(coerceIn == 1.0F)) {
                offsetX.g(offsetX.f() + panX);
                offsetY.g(offsetY.f() + panY);
            } else {
                offsetX.g(0.0F);
                offsetY.g(0.0F);
            }
            return Unit.INSTANCE;
        }
    }
}
