package S5

// Obfuscated names of kotlin.Unit and kotlin.Pair in the decompiled code.
// A Kotlin file reading `A_2.a` adds `import S5.a`.

typealias A_2 = Unit
typealias k_2<A, B> = Pair<A, B>

val Unit.a: Unit get() = Unit
