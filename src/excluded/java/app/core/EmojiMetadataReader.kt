/*
 * Scans a font file's table directory in a mapped buffer for one table tag, then scans that
 * table's records for either of two record ids, and returns a b_2 filled from the little-endian
 * data at the first match. Any unexpected layout ends in IOException.
 */
package app.core

import Q1.b_2

import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer

// Locates the font's 'meta' table and reads the emoji metadata entry from it.
@Throws(IOException::class)
fun readMetadata(channel: MappedByteBuffer): b_2 {
    // A duplicate has its own position and byte order, so the caller's buffer keeps both.
    val duplicate = channel.duplicate()
    duplicate.order(ByteOrder.BIG_ENDIAN)
    duplicate.position(duplicate.position() + 4)
    // Masked to unsigned 16 bits, so a stored 0xFFFF reads as 65535 and fails the limit below
    // instead of going negative.
    val tablesCount = duplicate.short.toInt() and '\uffff'.code
    if (tablesCount > 100) throw IOException("Cannot read metadata.")
    // Skips six bytes so the position lands on the first 16-byte table record.
    duplicate.position(duplicate.position() + 6)
    var metaTableOffset: Long = -1
    run loop@{
        // Each record is tag, four skipped bytes, offset, four skipped bytes; the scan stops at
        // the first matching tag.
        repeat(tablesCount) {
            val tableTag = duplicate.int
            duplicate.position(duplicate.position() + 4)
            val tableOffset = duplicate.int.toLong() and 0xffffffffL
            duplicate.position(duplicate.position() + 4)
            if (1835365473 == tableTag) {
                metaTableOffset = tableOffset
                return@loop
            }
        }
    }
    if (metaTableOffset == -1L) throw IOException("Cannot read metadata.")
    // Net effect is position = metaTableOffset; toInt truncates offsets beyond the Int range.
    duplicate.position(duplicate.position() + (metaTableOffset - duplicate.position()).toInt())
    duplicate.position(duplicate.position() + 12)
    val recordsCount = duplicate.int.toLong() and 0xffffffffL
    // Records are 12 bytes each: id, offset from the table start, and a third int read and
    // discarded.
    for (recordIndex in 0 until recordsCount) {
        val recordId = duplicate.int
        val recordOffset = duplicate.int.toLong() and 0xffffffffL
        duplicate.int
        if (1164798569 == recordId || 1701669481 == recordId) {
            duplicate.position((metaTableOffset + recordOffset).toInt())
            val headerBuffer = b_2()
            // Data under the record is little-endian, unlike the big-endian directory above.
            duplicate.order(ByteOrder.LITTLE_ENDIAN)
            // Relative offset: position 200 holding 12 gives headerIndex 212.
            val headerIndex = duplicate.position() + duplicate.getInt(duplicate.position())
            headerBuffer.o = duplicate
            headerBuffer.l = headerIndex
            headerBuffer.m = headerIndex - duplicate.getInt(headerIndex)
            val headerSize = duplicate.getShort(headerBuffer.m).toInt()
            headerBuffer.n = headerSize
            return headerBuffer
        }
    }
    // Reached when no record matches either id, including when the record count is zero.
    throw IOException("Cannot read metadata.")
}
