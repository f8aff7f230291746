/*
 * Static helpers for font files and ellipsized text. copyResourceToFile opens a raw resource and
 * hands it to writeStreamToFile, which copies in 1 KB chunks and reports success as a boolean;
 * closeQuietly closes both streams. createTempFontFile reserves a fresh file name in the cache
 * directory, and mapFontFile memory-maps a content URI read-only. The two padding methods measure
 * how far an ellipsized line and its ellipsis spill past the layout's left or right edge.
 */
package app.bootstrap;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.text.Layout;
import android.util.Log;

import app.textcache.TextCache;
import app.textlayout.AlignmentMappings;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class TypefaceCompatUtil {

    public static ComponentFactory componentFactory;

    /**
     * A null stream is skipped and an IOException from close is swallowed, so cleanup in a finally
     * block cannot replace the result being returned.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * If openRawResource throws, stream is still null and closeQuietly skips it; otherwise the
     * stream is closed whether or not the copy succeeded.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream stream = null;
        try {
            stream = resources.openRawResource(id);
            return writeStreamToFile(stream, file);
        } finally {
            closeQuietly(stream);
        }
    }

    public static boolean writeStreamToFile(InputStream stream, File file) {
        // The old thread policy is kept and restored in the finally block, so the caller's
        // StrictMode settings come back even when the copy fails.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // Passing false truncates any existing file instead of appending to it.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = stream.read(buffer);
                // read() returns -1 at end of stream; each other pass writes only the count
                // actually read, so a short last chunk writes no stale bytes.
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            // The file may be left partly written when false is returned.
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    // Extra left padding for an ellipsized left-to-right line that starts before x = 0.
    public static final float getEllipsizedLeftPadding(Layout layout, int line, Paint paint) {
        float lineLeft = layout.getLineLeft(line);
        ThreadLocal local = TextCache.local;
        // Only a left-to-right paragraph (direction 1) whose ellipsized line starts left of x = 0
        // gets padding; every other line returns 0.
        if (layout.getEllipsisCount(line) > 0 && layout.getParagraphDirection(line) == 1 && lineLeft < 0.0F) {
            int lineStart = layout.getLineStart(line);
            float ellipsisOffset = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart) - lineLeft;
            float visibleWidth = paint.measureText("\u2026") + ellipsisOffset;
            Layout.Alignment paragraphAlignment = layout.getParagraphAlignment(line);
            float abs;
            float offset;
            // Example: width 100, lineLeft -20, ellipsis start at x 30 (offset 50), ellipsis 10
            // wide, so visibleWidth is 60. An alignment mapped to 1 gives (100 - 60) / 2 + 20 =
            // 40; any other alignment, or null (-1), gives 40 + 20 = 60.
            if ((paragraphAlignment == null ? -1
                    : AlignmentMappings.$SwitchMap$android$text$Layout$Alignment[paragraphAlignment.ordinal()]) == 1) {
                abs = Math.abs(lineLeft);
                offset = (layout.getWidth() - visibleWidth) / 2.0F;
            } else {
                abs = Math.abs(lineLeft);
                offset = layout.getWidth() - visibleWidth;
            }
            return offset + abs;
        }
        return 0.0F;
    }

    // Extra right padding for an ellipsized right-to-left line that ends past the layout width.
    public static final float getEllipsizedRightPadding(Layout layout, int line, Paint paint) {
        ThreadLocal local = TextCache.local;
        if (layout.getEllipsisCount(line) > 0) {
            int paragraphDirection = layout.getParagraphDirection(line);
            // Only a right-to-left paragraph (direction -1) whose line ends past the layout width
            // gets padding.
            if (paragraphDirection == -1 && layout.getWidth() < layout.getLineRight(line)) {
                int lineStart = layout.getLineStart(line);
                float primaryHorizontal = layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + lineStart);
                float ellipsisOffset = layout.getLineRight(line) - primaryHorizontal;
                float visibleWidth = paint.measureText("\u2026") + ellipsisOffset;
                Layout.Alignment paragraphAlignment = layout.getParagraphAlignment(line);
                float overflow;
                float offset;
                if ((paragraphAlignment != null
                        ? AlignmentMappings.$SwitchMap$android$text$Layout$Alignment[paragraphAlignment.ordinal()] : -1) == 1) {
                    overflow = layout.getWidth() - layout.getLineRight(line);
                    offset = (layout.getWidth() - visibleWidth) / 2.0F;
                } else {
                    overflow = layout.getWidth() - layout.getLineRight(line);
                    offset = layout.getWidth() - visibleWidth;
                }
                // overflow is negative here, so the result is negative too. Example: width 100,
                // lineRight 120, ellipsis start at x 70, ellipsis 10 wide, so visibleWidth is 60.
                // An alignment mapped to 1 gives -20 - 20 = -40; any other gives -20 - 40 = -60.
                return overflow - offset;
            }
        }
        return 0.0F;
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) return null;
        // The pid and thread id in the prefix keep names from different threads and processes
        // apart. For example, pid 1234 and tid 5678 try .font1234-5678-0 through
        // .font1234-5678-99.
        String prefix = ".font" + Process.myPid() + '-' + Process.myTid() + '-';
        for (int i = 0; i < 100; i++) {
            File tempFile = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns true only when it made the file, so a name that already
                // exists moves on to the next index. Null comes back after all 100 names fail, or
                // when there is no cache directory.
                if (tempFile.createNewFile()) return tempFile;
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Both the descriptor and the stream are closed by try-with-resources. A MappedByteBuffer
        // stays valid after its channel is closed, so the returned buffer is still readable.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r", null)) {
            if (fd == null) return null;
            try (FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = inputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            // A missing file or a read error gives null, the same as a null descriptor.
            return null;
        }
    }
}
