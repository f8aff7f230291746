package app.stats

import app.core.h6_2

// Name readers over an obfuscated name table that stood at the end of ExpandableIntroKt.kt.
// Nothing calls them, and the table types are not in the tree.

fun V6.g_2.idAt(index: Int): Y6.b_2 = h6_2.a(c(index), b(index))

fun V6.g_2.nameAt(index: Int): Y6.e_2 = Y6.e_2.d(a(index))
