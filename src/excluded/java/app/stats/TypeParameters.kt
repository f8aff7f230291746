package app.stats

import kotlin.metadata.KmTypeParameter
import kotlin.metadata.isReified

// Creates the type parameters first and resolves their upper bounds afterwards,
// so that bounds can refer to any parameter of the new table.
fun createTypeParameters(
    kmTypeParameters: ArrayList<KmTypeParameter>,
    parent: p6.b2_2?,
    container: p6.a1_2,
    loader: ClassLoader,
): p6.b2_2 {
    val typeParams = kmTypeParameters.map { kmTypeParam ->
        val owner = (container as? markdown.K1_2)?.let { markdown.M1_2.u(it) } ?: container
        val name = kmTypeParam.name
        val variance = kmTypeParam.variance.wrapVariance()
        kmTypeParam.isReified
        markdown.Z0_2(owner, name, variance)
    }

    // Keyed by id and matched to typeParams by index; if two parameters share an id, associate
    // keeps the last one.
    val declarations = kmTypeParameters.withIndex().associate { (index, kmTypeParam) ->
        kmTypeParam.id to typeParams[index]
    }

    // The scope is built before any bound is resolved, so a bound that names a later parameter of
    // the same list already finds it here.
    val newScope = p6.b2_2(typeParams, declarations, parent)

    kmTypeParameters.forEachIndexed { index, kmTypeParam ->
        val typeParam = typeParams[index]
        // A parameter with no upper bounds gets the single default bound markdown.Y1_2.b, so q is
        // never left empty.
        typeParam.q = kmTypeParam.upperBounds.map {
            it.wrapType(
                classLoader = loader,
                scope = newScope,
            )
        }.takeIf { it.isNotEmpty() } ?: listOf(markdown.Y1_2.b)
    }

    return newScope
}
