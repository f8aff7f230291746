package V0

import androidx.compose.ui.focus.FocusManager

// Obfuscated names of the focus manager in the decompiled code: R0_2 the interface, r0_2 the
// owner's implementation, whose a() clears the focus (`import V0.a`).

typealias R0_2 = FocusManager
typealias r0_2 = FocusManager

fun FocusManager.a() = clearFocus()
