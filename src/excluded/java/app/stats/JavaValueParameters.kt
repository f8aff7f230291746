package app.stats

import java.lang.reflect.Constructor
import java.lang.reflect.Member
import java.lang.reflect.Modifier as JavaModifier
import jvmnames.ParameterNameReader
import kotlin.reflect.KParameter
import reflection.JavaCallable
import reflection.JavaConstructor
import reflection.Nullability
import reflection.ReceiverParameter
import reflection.ValueParameter

// A kotlin-reflect helper that stood at the end of RecordFloorList.kt. Nothing calls it, and the
// reflection types it reads are not in the tree.

/** Builds the parameters of a Java constructor or static method, skipping synthetic outer-instance and enum parameters. */
fun javaValueParameters(callable: JavaCallable, includeReceiver: Boolean): List<KParameter> = buildList {
    // Instance methods are rejected because only a constructor's outer instance is ever turned
    // into a receiver.
    require(callable is JavaConstructor || JavaModifier.isStatic((callable.member as Member).modifiers)) {
        "Only Java constructors and static functions are supported for now: ${callable.member}"
    }
    val member = callable.member
    // This is true only when the declaring class is nested and not static.
    val isInnerClassConstructor = member is Constructor<*> &&
        member.declaringClass.let { it.declaringClass != null && !JavaModifier.isStatic(it.modifiers) }
    val types = callable.genericParameterTypes
    // The receiver is added first, so the value parameters that follow get indices starting at 1.
    if (includeReceiver && isInnerClassConstructor) {
        val outerClass = (member as Constructor<*>).declaringClass.declaringClass
        add(ReceiverParameter(callable, outerClass.kotlin))
    }
    val names = ParameterNameReader.read(member as Member)
    // Read names may include leading synthetic entries, so the last types.size names are aligned
    // to the types. For example, 3 names and 2 types give an offset of 1, so type 0 takes
    // names[1].
    val nameOffset = if (names != null) names.size - types.size else 0
    val typeArguments = callable.javaTypeParameters.zip(callable.typeParameters).toMap()
    for (i in types.indices) {
        val type = types[i]
        // Synthetic outer-instance parameter of an inner class constructor
        if (i == 0 && isInnerClassConstructor && types.size == callable.parameterTypes.size) continue
        // Synthetic name and ordinal parameters of an enum constructor
        if (i < 2 && member.declaringClass.isEnum && member is Constructor<*> &&
            types.size == callable.parameterTypes.size
        ) continue
        val name = if (names != null) {
            names.getOrNull(i + nameOffset)
                ?: error("No parameter with index $i+$nameOffset (name=${callable.name} type=$type) in $member")
        } else {
            "arg$i"
        }
        // Parameters are not-null only when the whole member is marked so, otherwise Java types
        // stay flexible.
        val nullability = if (JavaTypes.isNotNullMember(member)) Nullability.NOT_NULL else Nullability.FLEXIBLE
        val kType = JavaTypes.toKType(type, typeArguments, nullability)
        // The list's current size becomes the parameter index. Only the last parameter can be
        // vararg.
        add(ValueParameter(callable, name, kType, size, i == types.size - 1 && callable.isVarArgs))
    }
}
