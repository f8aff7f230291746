/*
 * Reads protobuf wire format from a byte array, with fixed caps on total size, nesting depth and
 * field count. A caller calls tag() until exhausted is true, then reads the value with varint(),
 * string() or message(), or drops it with skip(). message() returns a child reader over the same
 * array, bounded by the field's length and sharing one Budget, so the field cap covers the whole
 * tree. The parent moves past the child's bytes at once. Any violation throws Malformed.
 */
package com.dalvalor.indexrecord.parser.tieba

import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction

/** Bounded protobuf wire-format reader. */
internal class TiebaWireReader private constructor(
    private val bytes: ByteArray,
    private var position: Int,
    private val limit: Int,
    private val depth: Int,
    private val budget: Budget,
) {
    /**
     * Field counter shared by a reader and every reader nested under it.
     */
    class Budget(var fields: Int = 0)

    internal class Malformed(message: String) : IllegalArgumentException(message)

    constructor(bytes: ByteArray) : this(bytes = bytes, position = 0, limit = bytes.size, depth = 0, budget = Budget()) {
        if (bytes.size > MAX_BYTES) fail("Message too large")
    }

    fun tag(): Int {
        budget.fields += 1
        if (budget.fields > MAX_FIELDS) fail("Too many fields")
        val raw = varint()
        // Rejects zero, values wider than 32 bits, and field number 0; for example, raw 8 is field
        // 1 with wire type 0.
        if (raw <= 0L || raw > UInt.MAX_VALUE.toLong() || (raw ushr 3) == 0L) fail("Invalid tag")
        // Wire types 6 and 7 are undefined.
        if ((raw and 7L) > 5L) fail("Invalid wire type")
        return raw.toInt()
    }

    fun skip(tag: Int) = skip(tag, depth)

    private fun skip(tag: Int, nesting: Int) {
        when (tag and 7) {
            0 -> varint()
            1 -> advance(8)
            2 -> advance(length())
            // Skips inner fields until the end-group tag with the same field number; the nesting
            // check bounds the recursion.
            3 -> {
                if (nesting >= MAX_DEPTH) fail("Group nesting too deep")
                while (true) {
                    if (exhausted) fail("Unterminated group")
                    val inner = tag()
                    if (inner and 7 == 4) {
                        if (inner ushr 3 != tag ushr 3) fail("Mismatched group")
                        break
                    }
                    skip(inner, nesting + 1)
                }
            }
            4 -> fail("Unexpected end group")
            5 -> advance(4)
            else -> fail("Invalid wire type")
        }
    }

    fun string(): String {
        val size = length()
        // Strict UTF-8: malformed or unmappable input is reported instead of replaced.
        val action = CodingErrorAction.REPORT
        val text = Charsets.UTF_8.newDecoder()
            .onMalformedInput(action)
            .onUnmappableCharacter(action)
            .decode(ByteBuffer.wrap(bytes, position, size))
            .toString()
        position += size
        return text
    }

    fun message(): TiebaWireReader {
        val size = length()
        if (depth >= MAX_DEPTH) fail("Message nesting too deep")
        // The child's limit cannot pass this reader's limit, because length() already checked size
        // against the remaining bytes.
        return TiebaWireReader(bytes, position, position + size, depth + 1, budget).also { position += size }
    }

    val exhausted: Boolean get() = position == limit

    /**
     * A length must fit in an Int and must not run past limit.
     */
    private fun length(): Int = varint().takeIf { it in 0..Int.MAX_VALUE.toLong() && it <= limit - position }
        ?.toInt() ?: fail("Invalid length")

    private fun advance(size: Int) { if (size !in 0..limit - position) fail("Truncated field"); position += size }

    fun varint(): Long {
        var result = 0L
        repeat(10) { part ->
            if (position >= limit) fail("Truncated varint")
            val value = bytes[position++].toInt() and 0xff
            // The tenth byte can only carry bit 63, so a value above 1 would overflow a Long.
            if (part == 9 && value > 1) fail("Varint overflow")
            // Example: bytes 0xAC 0x02 give 0x2C or (2 shl 7), which is 300.
            result = result or ((value and 0x7f).toLong() shl (7 * part))
            if (value and 0x80 == 0) return result
        }
        fail("Unterminated varint")
    }

    companion object {
        const val MAX_BYTES = 16 shl 20
        private const val MAX_DEPTH = 32
        private const val MAX_FIELDS = 200_000
        private fun fail(message: String): Nothing = throw Malformed(message)
    }
}
