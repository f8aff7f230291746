package app.reflect

import app.core.KotlinClassMapper
import models.ModelClass

/**
 * Key wrapping a [ModelClass]; two keys are equal when their classes are equal.
 */
class ClassKey(val klass: ModelClass) {
    override fun equals(other: Any?): Boolean =
        other is ClassKey && klass == other.klass

    /**
     * Both equals and hashCode depend only on klass, so equal keys always share a hash.
     */
    override fun hashCode(): Int =
        klass.hashCode()

    /**
     * Prints the Java class name that KotlinClassMapper maps klass to.
     */
    override fun toString(): String {
        val namedClass = KotlinClassMapper.toJavaClass(klass)
        return namedClass.name
    }
}
