package t0

/** Obfuscated name of androidx.compose.ui.Modifier in the decompiled code. */
typealias q_2 = androidx.compose.ui.Modifier
