/*
 * Lists a class's direct supertypes whose classifiers are classes, dropping type-parameter
 * classifiers.
 */
package reflect

import kotlin.reflect.KClass as ModelClass

val ModelClass<*>.superclasses: List<ModelClass<*>>
    get() = this.supertypes.mapNotNull { type ->
        val classifier = type.classifier
        if (classifier is ModelClass<*>) classifier else null
    }
