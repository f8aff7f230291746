package ui.recorddetail

import h0.L_2

// Check helpers and writers into an obfuscated operation stack that stood at the end of
// RecordDetailScreen.kt. Nothing calls them; CheckFailedException and the stack are not in the tree.

/**
 * Throws CheckFailedException when value is false.
 */
fun ensureTrue(value: Boolean) {
    if (!value) {
        throw CheckFailedException("Must be true")
    }
}

/**
 * A null string and an empty string both throw, but a blank string such as " " passes.
 */
fun ensureNotEmpty(value: String?) {
    if (value == null || value.isEmpty()) {
        throw CheckFailedException("String must not be empty")
    }
}

/**
 * The message is passed to the exception unchanged, even when it is null.
 */
fun ensureNotEmpty(value: String?, message: String?) {
    if (value == null || value.isEmpty()) {
        throw CheckFailedException(message)
    }
}

fun ensureNotNull(value: Any?) {
    if (value == null) {
        throw CheckFailedException("Object must not be null")
    }
}

// Writes into the object arguments of the topmost queued operation.
fun putObjectArg(operations: L_2, offset: Int, value: Any?) {
    // The index is f - a[b - 1].c + offset, so f = 10, c = 4 and offset 1 write e[7]. If b is 0,
    // reading a[-1] throws.
    operations.e[operations.f - operations.a[operations.b - 1].c + offset] = value
}

fun putObjectArgs(
    operations: L_2,
    firstOffset: Int,
    firstValue: Any?,
    secondOffset: Int,
    secondValue: Any?,
) {
    // Both offsets are counted from the same base as putObjectArg. If they are equal, the second
    // value overwrites the first.
    val base = operations.f - operations.a[operations.b - 1].c
    val args = operations.e
    args[firstOffset + base] = firstValue
    args[base + secondOffset] = secondValue
}
