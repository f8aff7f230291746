/*
 * A single shared J4.d_2 whose callback a never returns normally: it always throws what I5_2.f
 * produces for the value. Loading the class also builds a chain of field descriptors tagged 1 to
 * 3, which is then discarded.
 */
package app.stats;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2;

public final class UnsupportedCallbackA implements J4.d_2 {

    public static final UnsupportedCallbackA INSTANCE = new UnsupportedCallbackA();

    static {
        // Builds the tagged field descriptors; the results are not kept.
        ResourceText.build(ResourceText.annotate(FieldAnnotation.class,
                ResourceText.tag(ResourceText.annotate(FieldAnnotation.class,
                        ResourceText.tag(ResourceText.annotate(FieldAnnotation.class, new FieldTag(1)), 2)), 3)));
    }

    @Override
    public void a(Object value, Object context) {
        throw I5_2.f(value);
    }
}
