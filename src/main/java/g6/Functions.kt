package g6

// Obfuscated names of the Kotlin function types in the decompiled code. Their invoke is named
// i (Function3) and x (Function4) there: overrides are renamed, calls go through these extensions
// (`import g6.i`, `import g6.x`).

typealias a_2<R> = Function0<R>
typealias k_2<P1, R> = Function1<P1, R>
typealias n_2<P1, P2, R> = Function2<P1, P2, R>
typealias o_2<P1, P2, P3, R> = Function3<P1, P2, P3, R>
typealias p_2<P1, P2, P3, P4, R> = Function4<P1, P2, P3, P4, R>

fun <P1, P2, P3, R> Function3<P1, P2, P3, R>.i(p1: P1, p2: P2, p3: P3): R = invoke(p1, p2, p3)
fun <P1, P2, P3, P4, R> Function4<P1, P2, P3, P4, R>.x(p1: P1, p2: P2, p3: P3, p4: P4): R = invoke(p1, p2, p3, p4)
