package n0

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

// Obfuscated name of the runtime's composable lambda class: created as `n0.d_2(key, tracked, block)`.

typealias d_2 = ComposableLambda

fun d_2(key: Int, tracked: Boolean, block: Any): ComposableLambda = composableLambdaInstance(key, tracked, block)
