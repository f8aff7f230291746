/*
 * Appends single-line text entries to a file, reads them back, and keeps the file bounded in size.
 * append flattens line breaks and writes under the shared lock, then calls trimToLimit in the same
 * lock. Once the file passes 1 MiB, trimToLimit rewrites it through a staging file. I/O errors are
 * caught, so append returns without writing and readAllLines yields an empty list.
 */
package app.diagnostics

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class LogFile(val file: File) {
  val lock = Any()

  fun append(line: String) {
    if (line.isBlank()) return
    // Turning CR and LF into spaces makes each call produce exactly one line, which the line-based
    // read and the 2000-line trim depend on.
    val single = line.replace('\n', ' ').replace('\r', ' ')
    synchronized(lock) {
      try {
        file.parentFile?.mkdirs()
        FileOutputStream(file, true).use { stream ->
          stream.write("$single\n".toByteArray(StandardCharsets.UTF_8))
        }
        // Trimming inside the lock keeps other appends from writing between the size check and the
        // file replacement.
        trimToLimit()
      } catch (_: IOException) {
        // best-effort only
      }
    }
  }

  fun readAllLines(): List<String> {
    if (!file.isFile) return emptyList()
    return try {
      // Blank lines are dropped, so the 2000 kept lines are all non-blank.
      Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).filter { it.isNotBlank() }
    } catch (_: IOException) {
      emptyList()
    }
  }

  // Once the file exceeds 1 MiB, rewrite it with only its last 2000 lines.
  fun trimToLimit() {
    if (file.length() <= 1_048_576L) return
    val kept = readAllLines().takeLast(2000)
    val staging = File(file.parentFile, "${file.name}.tmp")
    try {
      file.parentFile?.mkdirs()
      staging.writeText(kept.joinToString("\n", postfix = "\n"), StandardCharsets.UTF_8)
      // The new content is written to the staging file first, so a failed write leaves the
      // original log untouched.
      Files.move(staging.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
    } catch (_: IOException) {
      runCatching { if (staging.isFile) staging.delete() }
    }
  }
}
