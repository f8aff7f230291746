package functions

/** The decompiled code's name for a no-argument callback: Kotlin's own function type. */
typealias ClickAction = () -> Any?
