package app.reflect

import kotlin.reflect.KClass

/**
 * Key wrapping a [KClass]; two keys are equal when their classes are equal.
 */
class ClassKey(val klass: KClass<*>) {
    override fun equals(other: Any?): Boolean =
        other is ClassKey && klass == other.klass

    /**
     * Both equals and hashCode depend only on klass, so equal keys always share a hash.
     */
    override fun hashCode(): Int =
        klass.hashCode()

    /**
     * Prints the name of klass's Java class.
     */
    override fun toString(): String {
        val namedClass = klass.java
        return namedClass.name
    }
}
