/*
 * Shrinks the .img files of one cache directory until their total size fits maxBytes, deleting in
 * ModifiedOrScoreComparator order and sparing keepFile; returns the bytes freed.
 */
package app.stats

import app.search.ModifiedOrScoreComparator
import java.io.File

fun trimImageCache(cacheDir: File, maxBytes: Long, keepFile: File?): Long {
  if (maxBytes <= 0) {
    return 0
  }
  var freedBytes = 0L

  val imageFiles =
    cacheDir.listFiles()?.filter {
      it.isFile && it.name.endsWith(".img")
    } ?: return freedBytes

  var totalSize = imageFiles.sumOf { it.length() }
  if (totalSize <= maxBytes) {
    return freedBytes
  }

  val candidates = imageFiles.filter { keepFile == null || it.absolutePath != keepFile.absolutePath }

  val modifiedOrScore = candidates.sortedWith(ModifiedOrScoreComparator(0))

  for (file in modifiedOrScore) {
    if (totalSize <= maxBytes) break
    val size = file.length()
    // A failed delete leaves totalSize unchanged, so the loop tries the next candidate.
    if (file.delete()) {
      totalSize -= size
      freedBytes += size
    }
  }
  return freedBytes
}
