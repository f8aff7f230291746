@file:OptIn(InternalComposeApi::class)

package androidx.compose.runtime

// Obfuscated runtime names used by the decompiled Compose code, pointed at the real classes.
// A Kotlin file that calls the one-letter members adds `import androidx.compose.runtime.*`.

typealias H_2 = Composer
typealias a0_2<T> = MutableState<T>
typealias Y0_2<T> = State<T>
typealias L0_2 = MutableIntState
typealias n0_2<T> = ProvidedValue<T>

val Composer.S: Boolean get() = inserting
val Composer.T: Long get() = compositeKeyHashCode
fun Composer.z(): Boolean = skipping
fun Composer.x(): Boolean = defaultsInvalid
fun Composer.R() = skipToGroupEnd()
fun Composer.X(key: Int) = startReplaceGroup(key)
fun Composer.Z(key: Int): Composer = startRestartGroup(key)
fun Composer.r(): ScopeUpdateScope? = endRestartGroup()
fun Composer.V(key: Int, dataKey: Any?) = startMovableGroup(key, dataKey)
fun Composer.T() = startDefaults()
fun Composer.q() = endDefaults()
/** Ends a group, or the node started by [b0] when [isNode] is true. */
fun Composer.p(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()
fun Composer.b0() = startReusableNode()
fun <T> Composer.k(factory: () -> T) = createNode(factory)
fun Composer.l0() = useNode()
fun Composer.l(): CompositionLocalMap = currentCompositionLocalMap
fun <T> Composer.j(local: CompositionLocal<T>): T = consume(local)
fun Composer.L(): Any? = rememberedValue()
fun Composer.i0(value: Any?) = updateRememberedValue(value)
fun Composer.C(left: Any?, right: Any?): Any = joinKey(left, right)
fun Composer.O(flags: Int, parametersChanged: Boolean): Boolean = shouldExecute(parametersChanged, flags)
fun Composer.f(value: Any?): Boolean = changed(value)
fun Composer.h(value: Any?): Boolean = changedInstance(value)
fun Composer.g(value: Boolean): Boolean = changed(value)
fun Composer.d(value: Int): Boolean = changed(value)
fun Composer.e(value: Long): Boolean = changed(value)
fun Composer.e(value: Any?): Boolean = changed(value)
fun Composer.c(value: Float): Boolean = changed(value)

fun MutableIntState.f(): Int = intValue
fun MutableIntState.g(value: Int) { intValue = value }
fun <T> ProvidableCompositionLocal<T>.a(value: T): ProvidedValue<T> = provides(value)
