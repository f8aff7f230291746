/*
 * Builds one lazy-layout item from its index, measuring that index's children only when
 * placeablesCache holds nothing for it and reusing the cached list otherwise, and computes the JVM
 * erasure of Kotlin classifiers and types by descending through type-parameter upper bounds.
 */
package app.stats

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType

fun androidx.compose.foundation.lazy.layout.J_2.createLazyItem(
    index: Int,
    childConstraints: Long,
    itemProvider: D.w_2,
    offset: Long,
    alignment: t0.h_2,
    layoutDirection: r1.m_2,
    itemSize: Int,
    placeablesCache: n.B_2
): D.j_2 {
    val key = itemProvider.b(index)
    // A null result means this index has no list yet; any non-null value is reused as is.
    var placeables = placeablesCache.b(index) as List<*>?
    // Measure and cache the placeables only when they are not cached yet
    if (placeables == null) {
        val measurables = a(index)
        val size = measurables.size
        val measured = ArrayList<Any?>(size)
        for (i in 0 until size) {
            measured.add((measurables[i] as S0.Q_2).d(childConstraints))
        }
        // The measured list is passed to placeablesCache.i with the same index used for the lookup
        // above.
        placeablesCache.i(index, measured)
        placeables = measured
    }

    return D.j_2(index, itemSize, placeables, offset, key, alignment, layoutDirection)
}


fun KClassifier.jvmErasure(): KClass<*> {
    val erasure = when (this) {
        is KClass<*> -> this
        is markdown.Z0_2 -> {
            // Prefers the first bound whose class is neither an interface nor an annotation, else the first bound
            val upperBound = upperBounds
                .firstOrNull { bound ->
                    val classifier = bound.classifier
                    classifier is markdown.R0_2 && classifier.a0() != E6.t.INTERFACE && classifier.a0() != E6.t.ANNOTATION_CLASS
                } ?: upperBounds.firstOrNull()

            // Recurses through the chosen bound, so nested type parameters still end at a class;
            // with no upper bounds at all the result is Any::class.
            upperBound?.jvmErasure() ?: Any::class
        }
        else -> throw F7.A_2("Cannot calculate JVM erasure for type: $this")
    }
    return erasure
}

/**
 * A type whose classifier is null throws instead of falling back to a class.
 */
fun KType.jvmErasure(): KClass<*> = (classifier ?: throw F7.A_2("Cannot calculate JVM erasure for type: $this")).jvmErasure()
