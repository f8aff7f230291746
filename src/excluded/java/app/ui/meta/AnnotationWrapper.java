/*
 * Keeps one Annotation in a public final field behind the M_2 interface.
 */
package app.ui.meta;

import java.lang.annotation.Annotation;

import v6.M_2;

public final class AnnotationWrapper implements M_2 {
    public final Annotation annotation;

    public AnnotationWrapper(Annotation annotation) {
        this.annotation = annotation;
    }
}
