package builtins.mapping

/**
 * Java collection class paired with its Kotlin read-only and mutable counterparts.
 */
data class PlatformMutabilityMapping(
    val javaClass: Y6.b_2,
    val kotlinReadOnly: Y6.b_2,
    val kotlinMutable: Y6.b_2
)
