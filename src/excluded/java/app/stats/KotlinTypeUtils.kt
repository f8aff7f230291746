/*
 * Builds runtime type objects from a classifier and argument projections, and also holds small
 * argument checks and Char helpers. createType forwards to createTypeImpl with no
 * mutable-collection class. createTypeImpl then takes one of two paths by
 * DescriptorFlags.descriptorBased: it either resolves a ClassDescriptor and builds the type
 * through KotlinTypeFactory, or it builds a TypeImpl directly. Both paths check that the argument
 * count matches the declared type parameters before building anything.
 */
package app.stats

import builtins.BuiltInsAccess
import descriptors.ClassDescriptor
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import ktypes.ClassTypeParameters
import ktypes.SimpleType
import ktypes.TypeImpl
import ktypes.TypeWrapper
import platform.MappingUtils
import reflecterrors.UnsupportedTypeException
import reflection.ClassClassifier
import reflection.DescriptorFlags
import markdown.TypeParameterRef
import resolve.DescriptorUtils
import types.KotlinTypeFactory
import types.ProjectionKind
import types.TypeProjectionImpl
import types.TypeSubstitutor

/**
 * require throws IllegalArgumentException with both counts in the message, e.g. expected 2 and
 * actual 1.
 */
internal fun checkTypeParamCount(expectedCount: Int, actualCount: Int) {
    require(expectedCount == actualCount) {
        "Class declares $expectedCount type parameters, but $actualCount were provided."
    }
}

internal fun checkRadix(radix: Int) {
    // The range is inclusive, so 2 and 36 pass while 1 or 37 throw IllegalArgumentException.
    require(radix in 2..36) { "radix $radix was not in valid range ${2..36}" }
}

internal fun createType(
    classifier: KClassifier,
    arguments: List<KTypeProjection> = emptyList(),
    isMarkedNullable: Boolean = false,
    annotations: List<Annotation> = emptyList(),
): SimpleType = createTypeImpl(classifier, arguments, isMarkedNullable, annotations, null)


internal fun createTypeImpl(
    classifier: KClassifier,
    arguments: List<KTypeProjection>,
    isMarkedNullable: Boolean,
    annotations: List<Annotation>,
    // When set, a read-only collection classifier is replaced by its mutable counterpart
    mutableCollectionClass: KClass<*>?,
): SimpleType {
    return if (DescriptorFlags.descriptorBased) {
        val descriptor: ClassDescriptor = when (classifier) {
            is ClassClassifier -> classifier.classDescriptor.let { descriptor ->
                if (mutableCollectionClass != null) {
                    // The mutable counterpart is found by qualified name and resolved in the same
                    // descriptor's built-ins; a class with no counterpart is rejected rather than
                    // kept.
                    val mutableName = MappingUtils.mutableCounterpart(DescriptorUtils.qualifiedName(descriptor))
                        ?: throw IllegalArgumentException("Given class $descriptor is not a read-only collection")
                    BuiltInsAccess.builtInsOf(descriptor).classByName(mutableName)
                } else {
                    descriptor
                }
            }
            is TypeParameterRef -> classifier.descriptor ?: error("Descriptor-less type parameter: $classifier")
            else -> throw UnsupportedTypeException(
                "Cannot create type for an unsupported classifier: $classifier (${classifier.javaClass})"
            )
        }

        // This check runs before the arguments are mapped, which keeps parameters[i] below in
        // range for every index.
        checkTypeParamCount(descriptor.typeConstructor.parameters.size, arguments.size)

        val descriptorTypeArguments: List<TypeProjectionImpl> = arguments.mapIndexed { i, type ->
            val kotlinType = (type.type as TypeWrapper?)?.kotlinType
            // In kotlin.reflect a null variance marks the star projection, so the projection is
            // built from the matching declared type parameter and not from a type.
            val variance = type.variance ?: return@mapIndexed TypeProjectionImpl(descriptor.typeConstructor.parameters[i])

            val kotlinVariance = when (variance) {
                KVariance.INVARIANT -> ProjectionKind.INVARIANT
                KVariance.IN -> ProjectionKind.IN_VARIANCE
                KVariance.OUT -> ProjectionKind.OUT_VARIANCE
            }
            // A projection that has a variance must also carry a type; a null one fails here.
            TypeProjectionImpl(kotlinType!!, kotlinVariance)
        }

        val create = KotlinTypeFactory.create(
            descriptorTypeArguments,
            TypeSubstitutor.Empty,
            descriptor.typeConstructor,
            isMarkedNullable
        )

        return TypeWrapper(create, null)
    } else {
        // Only a KClass yields type parameters; any other classifier counts as declaring none, so
        // it accepts only an empty argument list.
        val typeParameters = (classifier as? KClass<*>)?.let { ClassTypeParameters.of(it) }

        checkTypeParamCount(typeParameters.orEmpty().size, arguments.size)

        TypeImpl(
            classifier, arguments, isMarkedNullable, annotations, null,
            false, false, false, mutableCollectionClass, null
        )
    }
}

/**
 * Returns the numeric value of this character in decimal system.
 *
 * @throws IllegalArgumentException if the character is not a decimal digit.
 */
fun Char.decimalDigitValue(): Int {
    // Character.digit returns -1 for non-digits and also accepts Unicode decimal digits outside
    // ASCII, so '7' gives 7.
    val digit = Character.digit(this.code, 10)
    if (digit < 0) {
        throw IllegalArgumentException("Char $this is not a decimal digit")
    }
    return digit
}

/**
 * Determines if this character is whitespace. Returns `true` if the character satisfies
 * either the [Character.isWhitespace] predicate or the [Character.isSpaceChar] predicate.
 */
internal fun Char.isWhitespaceChar(): Boolean {
    // Tab passes only isWhitespace, while no-break spaces such as U+00A0 pass only isSpaceChar, so
    // both checks are needed.
    return Character.isWhitespace(this) || Character.isSpaceChar(this)
}

/**
 * Returns `true` if both characters are the same, optionally ignoring case.
 */
fun Char.equals(other: Char, ignoreCase: Boolean = false): Boolean {
    if (this == other) return true
    if (!ignoreCase) return false

    val thisUpper = this.uppercaseChar()
    val otherUpper = other.uppercaseChar()

    // The lowercase comparison catches characters whose uppercase forms differ but share a
    // lowercase form; 'a' and 'A' already match on uppercase.
    return thisUpper == otherUpper || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
}
