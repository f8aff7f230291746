package app.util

/** One rendered file of an export: its path in the ZIP and its bytes. */
class RenderedEntry(val name: String, val bytes: ByteArray)
