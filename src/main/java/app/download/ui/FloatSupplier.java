/*
 * Returns the captured float, boxed as a Float, each time invoke is called, for index 0 and for
 * every other index.
 */
package app.download.ui;

import kotlin.jvm.functions.Function0;

public final class FloatSupplier implements Function0 {

    public final float value;
    public final int index;

    public FloatSupplier(final int index, final float value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public Object invoke() {
        final Float value = this.value;
        return switch (index) {
            case 0 -> value;
            default -> value;
        };
    }
}
