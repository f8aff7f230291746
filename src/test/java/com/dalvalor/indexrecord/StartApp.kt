package com.dalvalor.indexrecord

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import app.capture.DataProcessor
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.sync.RecordSyncBridge
import database.DatabaseProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (run by name; it is not one of the tests): starts the app (App, then
 * MainActivity), sends the capture files listed in -Dcaptures (comma separated; in each:
 * the url on the first line, the host app on the second, the body after) through the receive
 * link as a hooked app does, waits until they are processed, writes a screenshot to
 * -Dscreenshot (default target/screen.png) and prints the texts on the screen.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        System.getProperty("captures").orEmpty().split(',').filter { it.isNotBlank() }.forEach { name ->
            val (url, hostApp, body) = fromBase(name.trim()).readText().split('\n', limit = 3)
            sendAsHost(context, url.trim(), hostApp.trim(), body)
        }
        waitUntilProcessed()
        val out = fromBase(System.getProperty("screenshot") ?: "target/screen.png")
        out.parentFile?.mkdirs()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
        println("texts on screen:")
        texts(view).forEach { println("  $it") }
    }

    /** A path as given, or relative to the project's folder (the tests run in target/). */
    private fun fromBase(path: String): File =
        File(path).let { if (it.isAbsolute) it else File(System.getProperty("basedir") ?: "..", path) }.absoluteFile

    /** The host's part: what the hook inside a host app does with each response it captured. */
    private fun sendAsHost(context: Context, url: String, hostApp: String, body: String) {
        val reply = context.contentResolver.call(
            RecordSyncBridge.CONTENT_URI, RecordSyncBridge.METHOD_CAPTURE, null,
            bundleOf(RecordSyncBridge.KEY_URL to url, RecordSyncBridge.KEY_PAYLOAD to body, RecordSyncBridge.KEY_HOST_APP to hostApp),
        )
        println("sent $url from $hostApp: ${if (reply == null) "refused" else "stored as RawData ${reply.getLong(RecordSyncBridge.KEY_ID)}"}")
    }

    /** Until DataProcessor is idle and the RawData box has stayed unchanged for a second (at most a minute). */
    private fun waitUntilProcessed() {
        val store = DatabaseProvider.store
        var last = -1L
        var quiet = 0
        val end = System.currentTimeMillis() + 60_000
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            val now = store.boxFor(RawData::class.java).count()
            quiet = if (now == last && !DataProcessor.progressState.value.active) quiet + 1 else 0
            last = now
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("processed: ${store.boxFor(UniversalRecord::class.java).count()} records stored, $last captures left unparsed")
    }

    private fun texts(view: View): List<String> = when {
        view is RootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is android.widget.TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { collect(it) }
}
