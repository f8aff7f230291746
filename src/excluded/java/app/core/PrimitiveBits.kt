/*
 * Packs two floats into one Long by raw bits, with the high float in the upper half, and halves
 * both floats of such a pair.
 */
package app.core

/**
 * The mask keeps a negative low float, such as -1f, from sign-extending over the high bits.
 */
fun packFloats(high: Float, low: Float): Long = (high.toRawBits().toLong() shl 32) or (low.toRawBits().toLong() and 0xffffffff)

fun toInternalTypeName(possiblyPrimitiveType: Any, typeParameters: Boolean): Any {
    if (!typeParameters) return possiblyPrimitiveType
    val type = possiblyPrimitiveType as R6.l_2
    if (type is R6.k_2) {
        val primitive = type.i
        if (primitive != null) {
            // A primitive is replaced by its wrapper type, named in slash-separated form
            return R6.g_2.c(primitive.o.a.a.replace('.', '/'))
        }
    }
    return type
}

fun Long.halveFloatPair(): Long {
    val high = Float.fromBits((this ushr 32).toInt()) / 2f
    val low = Float.fromBits(this.toInt()) / 2f
    return packFloats(high, low)
}
