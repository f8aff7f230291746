/*
 * Builds a line diff of two texts as unchanged, removed and added parts. Shared leading and
 * trailing lines are trimmed first. The middle is aligned with a longest-common-subsequence table
 * and walked forward. If that table would be too large, the middle is emitted as all removed, then
 * all added, and the result is flagged.
 */
package app.core

import app.capture.ChangeType
import app.capture.DiffPart
import app.capture.RecordDiff

fun diffLines(oldText: String, newText: String): RecordDiff {
    if (oldText == newText) {
        // Identical texts are never split: they give one unchanged part holding the whole text, or
        // no parts if the text is empty, and the flag is false.
        return RecordDiff(if (oldText.isEmpty()) emptyList() else listOf(DiffPart(ChangeType.UNCHANGED, oldText)), false)
    }
    val oldLines = oldText.splitLines()
    val newLines = newText.splitLines()
    val prefix = (0 until minOf(oldLines.size, newLines.size)).takeWhile {
        oldLines[it] == newLines[it]
    }.size
    // The suffix may only use lines outside the prefix, so no line counts twice; for example, old
    // [a,b] and new [a,b,b] give prefix 2, limit 0, and b is added.
    val suffixLimit = minOf(oldLines.size, newLines.size) - prefix
    val suffix = (0 until suffixLimit).takeWhile {
        oldLines[oldLines.lastIndex - it] == newLines[newLines.lastIndex - it]
    }.size
    val coreOldSize = oldLines.size - prefix - suffix
    val coreNewSize = newLines.size - prefix - suffix
    // 表格过大时不做逐行比对，整段删除再整段添加
    val hugeCore = (coreNewSize.toLong() + 1) * (coreOldSize.toLong() + 1) > 50_000L * 5
    val parts = mutableListOf<DiffPart>()
    parts.addAll(oldLines.subList(0, prefix).map { DiffPart(ChangeType.UNCHANGED, it) })

    if (hugeCore) {
        parts += oldLines.subList(prefix, oldLines.size - suffix).map { DiffPart(ChangeType.REMOVED, it) }
        parts += newLines.subList(prefix, newLines.size - suffix).map { DiffPart(ChangeType.ADDED, it) }
    } else {
        // table[i * width + j]：旧行 i 起与新行 j 起的最长公共子序列长度
        val width = coreNewSize + 1
        val table = IntArray((coreOldSize + 1) * width)
        // The table is filled backwards, so each cell reads only cells at i+1 or j+1, which are
        // already set; the last row and column stay zero.
        for (i in coreOldSize - 1 downTo 0) {
            for (j in coreNewSize - 1 downTo 0) {
                val offset = i * width + j
                table[offset] = if (oldLines[prefix + i] == newLines[prefix + j]) {
                    table[(i + 1) * width + j + 1] + 1
                } else {
                    maxOf(table[(i + 1) * width + j], table[offset + 1])
                }
            }
        }
        var i = 0
        var j = 0
        while (i < coreOldSize || j < coreNewSize) {
            when {
                i < coreOldSize && j < coreNewSize && oldLines[prefix + i] == newLines[prefix + j] -> {
                    parts += DiffPart(ChangeType.UNCHANGED, oldLines[prefix + i]); i++; j++
                }
                // On a mismatch, removal wins when skipping the old line keeps an equally long
                // common subsequence, so on ties removals come before additions.
                i < coreOldSize && (j == coreNewSize || table[(i + 1) * width + j] >= table[i * width + j + 1]) -> {
                    parts += DiffPart(ChangeType.REMOVED, oldLines[prefix + i]); i++
                }
                else -> {
                    parts += DiffPart(ChangeType.ADDED, newLines[prefix + j]); j++
                }
            }
        }
    }

    parts.addAll(oldLines.subList(oldLines.size - suffix, oldLines.size).map { DiffPart(ChangeType.UNCHANGED, it) })
    return RecordDiff(parts, hugeCore)
}

// 按换行或每 160 个码点切分
fun String.splitLines(): ArrayList<String> {
    val lines = ArrayList<String>()
    var index = 0
    var start = 0
    var count = 0
    while (index < length) {
        val codePoint = Character.codePointAt(this, index)
        index += Character.charCount(codePoint)
        count++
        if (codePoint == '\n'.code || count == 160) {
            lines += substring(start, index)
            start = index
            count = 0
        }
    }
    // Any tail after the last break becomes a final line, and a trailing newline adds no empty
    // line.
    if (start < length) lines += substring(start)
    return lines
}

fun addParts(parts: ArrayList<DiffPart>, type: ChangeType, lines: ArrayList<String>, from: Int, to: Int) {
    for (index in from until to) {
        parts.add(DiffPart(type, lines[index]))
    }
}
