/*
 * Builds a nested class id from a plain name, and maps one class descriptor's declared type
 * parameters, by position, to the default types of another descriptor's type parameters.
 */
package app.stats

import descriptors.ClassDescriptor
import names.ClassId
import names.Name
import types.TypeSubstitution

object TypeSubstitutions {
    @JvmStatic
    fun createNestedClassId(classId: ClassId, name: String): ClassId =
        classId.createNestedClassId(Name.identifier(name))

    /** 把 from 的类型参数依次映射为 to 中对应类型参数的默认类型 */
    @JvmStatic
    fun buildTypeSubstitution(from: ClassDescriptor, to: ClassDescriptor): TypeSubstitution {
        val typeParameters = from.declaredTypeParameters
        val arguments = to.declaredTypeParameters
        typeParameters.size
        arguments.size
        // zip pairs by position and stops at the shorter list, so with three source and two target
        // parameters the third gets no entry.
        return TypeSubstitution(
            1,
            typeParameters.map { it.typeConstructor }
                .zip(arguments.map { TypeProjections.asTypeProjection(it.defaultType) })
                .toMap()
        )
    }
}
