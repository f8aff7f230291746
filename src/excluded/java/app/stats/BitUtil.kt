package app.stats

// Writes the two table chars of each byte of value, from byte totalBits up to
// byte bitsPerEntry - 1, counting from the most significant byte.
fun packBits(value: Long, outBuffer: ByteArray, bufferPosition: Int, totalBits: Int, bitsPerEntry: Int) {
  var pos = bufferPosition
  var i = 7 - totalBits
  val maxShift = (8 - bitsPerEntry)
  // With totalBits 0 and bitsPerEntry 8, i runs from 7 down to 0, writing 16 chars, high byte
  // first.
  while (i >= maxShift) {
    val byteValue = (value shr i * 8).toInt() and 0xff
    val indexIntoTable = C7.e_2.a[byteValue]
    outBuffer[pos++] = (indexIntoTable shr 8).toByte()
    outBuffer[pos++] = indexIntoTable.toByte()
    i--
  }
}

fun q6.g_2.sizeOf(): Int {
  return a().size
}

/**
 * index must lie inside text, or building the message throws StringIndexOutOfBoundsException
 * first.
 */
fun throwUnexpectedChar(text: String, index: Int, expected: String) {
  throw IllegalArgumentException("Expected " + expected + " at index " + index + ", but was '" + text[index] + "'")
}
