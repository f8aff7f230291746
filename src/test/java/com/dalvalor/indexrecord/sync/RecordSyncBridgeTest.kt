/*
 * Calls RecordSyncBridge through the content resolver as a host app would, passing a URL, payload
 * and host package in a Bundle. It checks that an unparsed RawData row is stored and its id comes
 * back in the reply, and that the diagnostics count of received captures rises by one.
 */
package com.dalvalor.indexrecord.sync

import android.app.Application
import android.content.Context
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import app.capture.CaptureDiagnostics
import com.dalvalor.indexrecord.AppTestRunner
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.freshStore
import io.objectbox.kotlin.boxFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class RecordSyncBridgeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Waits for an empty task on the diagnostics executor so that queued counter work has run
     * before the saved snapshot's received total is read.
     */
    private fun received(): Long {
        CaptureDiagnostics.executor.submit {}.get()
        return CaptureDiagnostics.loadSnapshot(context).totals.received
    }

    @Test
    fun captureSentByAHostIsStoredAsRawDataAndCounted() {
        val store = freshStore()
        CaptureDiagnostics.init(context)
        RecordSyncBridge.init(context)
        // The count is taken before the call, so the test checks for an increase of exactly one,
        // whatever earlier tests left in the snapshot.
        val before = received()
        val reply = context.contentResolver.call(
            RecordSyncBridge.CONTENT_URI, RecordSyncBridge.METHOD_CAPTURE, null,
            bundleOf("url" to "https://api.zhihu.com/answers/1", "payload" to "{\"id\":1}", "hostApp" to "com.zhihu.android"),
        )!!
        // The reply's id is the ObjectBox id of the new RawData row, so it can be read straight
        // from the store.
        val raw = store.boxFor<RawData>().get(reply.getLong(RecordSyncBridge.KEY_ID))
        assertEquals(listOf("https://api.zhihu.com/answers/1", "{\"id\":1}", "com.zhihu.android"), listOf(raw.url, raw.json, raw.hostApp))
        assertFalse(raw.isParsed)
        assertEquals(before + 1, received())
    }
}
