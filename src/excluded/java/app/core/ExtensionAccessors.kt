/*
 * Reads an extension from m_2, returning null instead of throwing when the extension is absent or
 * the index is out of range.
 */
package app.core

import Z6.m_2
import Z6.o_2

fun m_2.getExtensionOrNull(extension: o_2<*, *>): Any? {
    if (!l(extension)) {
        return null
    }
    return k(extension)
}

fun m_2.getRepeatedExtensionElement(extension: o_2<*, *>, index: Int): Any? {
    o(extension)
    val fields = l.a
    val descriptor = extension.d
    // A non-repeated descriptor throws before any index check.
    if (!descriptor.n) {
        throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
    }
    val repeatedField = fields.get(descriptor) as List<*>?
    if (index >= (repeatedField?.size ?: 0)) {
        return null
    }
    o(extension)
    if (!descriptor.n) {
        throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
    }
    val field = fields.get(descriptor) ?: throw IndexOutOfBoundsException()
    return extension.a((field as List<*>)[index])
}
