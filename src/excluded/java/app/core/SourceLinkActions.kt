package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.labels.LabelResolver
import app.metadata.LinkType
import app.metadata.ResolvedSourceLink
import Q1.b_2

import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer

@Composable
fun OpenSourceLinkButton(link: ResolvedSourceLink?, platform: String) {
    if (link == null) {
        return
    }
    val context = LocalContext.current
    val opensInApp = link.type == LinkType.APP_SCHEME
    val label = if (opensInApp) {
        "在${LabelResolver.platformName(platform)}中打开"
    } else {
        "在默认浏览器中打开原帖"
    }
    Y.y0_2.h({ openSourceLink(context, link) }) {
        Text(text = label)
    }
}

// Locates the font's 'meta' table and reads the emoji metadata entry from it.
@Throws(IOException::class)
fun readMetadata(channel: MappedByteBuffer): b_2 {
    // A duplicate leaves the caller's position and byte order untouched.
    val duplicate = channel.duplicate()
    duplicate.order(ByteOrder.BIG_ENDIAN)
    duplicate.position(duplicate.position() + 4)
    // Masked to read the count unsigned, 0 to 65535; above 100 is rejected.
    val tablesCount = duplicate.short.toInt() and '\uffff'.code
    if (tablesCount > 100) throw IOException("Cannot read metadata.")
    // Each table record is 16 bytes: tag, 4 skipped, unsigned offset, 4 skipped.
    duplicate.position(duplicate.position() + 6)
    var metaTableOffset: Long = -1
    run loop@{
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
    duplicate.position(duplicate.position() + (metaTableOffset - duplicate.position()).toInt())
    duplicate.position(duplicate.position() + 12)
    val recordsCount = duplicate.int.toLong() and 0xffffffffL
    // Each record is 12 bytes: id, offset, and an ignored int.
    for (recordIndex in 0 until recordsCount) {
        val recordId = duplicate.int
        val recordOffset = duplicate.int.toLong() and 0xffffffffL
        duplicate.int
        if (1164798569 == recordId || 1701669481 == recordId) {
            // Record offsets are relative to the table, e.g. table at 1000 plus offset 40 gives
            // 1040.
            duplicate.position((metaTableOffset + recordOffset).toInt())
            val headerBuffer = b_2()
            // The entry's contents are little-endian, unlike the big-endian headers before it.
            duplicate.order(ByteOrder.LITTLE_ENDIAN)
            // headerIndex adds the int stored at the current position, e.g. position 200 holding
            // 16 gives 216.
            val headerIndex = duplicate.position() + duplicate.getInt(duplicate.position())
            headerBuffer.o = duplicate
            headerBuffer.l = headerIndex
            headerBuffer.m = headerIndex - duplicate.getInt(headerIndex)
            val headerSize = duplicate.getShort(headerBuffer.m).toInt()
            headerBuffer.n = headerSize
            return headerBuffer
        }
    }
    throw IOException("Cannot read metadata.")
}

fun openInBrowser(context: Context, url: String): Boolean {
    val result = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets a non-Activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Restrict resolution to apps that can browse plain https links.
        val selector = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        selector.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.selector = selector
        context.startActivity(intent)
        true
    }
    result.exceptionOrNull()?.let {
        Log.w("SourceLinkAction", "Failed to start browser selector intent for $url", it)
    }
    // Falls back to openUrl with no package when the selector start fails.
    return result.getOrElse { openUrl(context, url, null) }
}

fun openUrl(context: Context, url: String, packageName: String?): Boolean {
    val result = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!packageName.isNullOrBlank()) {
            intent.setPackage(packageName)
        }
        context.startActivity(intent)
        true
    }
    result.exceptionOrNull()?.let {
        Log.w("SourceLinkAction", "Failed to start view intent for $url (pkg=$packageName)", it)
    }
    // Any failure to start is logged and reported as false, never thrown.
    return result.getOrDefault(false)
}
