package parsing

/**
 * The whole number that the trimmed text starts with ("12", "-3", "42.0" gives 42); null when it
 * starts with no digit or the number does not fit a Long.
 */
fun String.parseLongPrefix(): Long? {
    val text = trim()
    val end = text.indexOfFirst { !it.isDigit() }.let { if (it < 0) text.length else it }
    if (end == 0 && text.startsWith('-')) {
        return text.substring(1).parseLongPrefix()?.let { -it }
    }
    return text.substring(0, end).toLongOrNull()
}
