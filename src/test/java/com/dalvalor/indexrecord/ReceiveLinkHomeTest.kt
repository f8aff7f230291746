/*
 * Checks the path from the receive link to the home list. App is started by hand so that its
 * capture observer runs, and MainActivity is launched. Three captures then go through the sync
 * bridge's content provider, as a host app would send them. The test waits until the two parseable
 * ones are stored as records and shown. The third, which no parser takes, must leave neither a
 * record nor a broken list.
 */
package com.dalvalor.indexrecord

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.capture.CaptureDiagnostics
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.sync.RecordSyncBridge
import database.DatabaseProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(AppTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class ReceiveLinkHomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stopObserver() {
        // Stops the observer that App started, because it is held in a shared object and would
        // outlive the test.
        CaptureDiagnostics.subscription?.cancel()
        CaptureDiagnostics.subscription = null
    }

    private fun send(context: Context, url: String, hostApp: String, body: String) {
        // Calls the provider's capture method with the url, body and host app; the reply is not
        // checked here.
        context.contentResolver.call(
            RecordSyncBridge.CONTENT_URI, RecordSyncBridge.METHOD_CAPTURE, null,
            bundleOf(RecordSyncBridge.KEY_URL to url, RecordSyncBridge.KEY_PAYLOAD to body, RecordSyncBridge.KEY_HOST_APP to hostApp),
        )
    }

    @Test
    fun capturesSentThroughTheLinkShowOnTheHomeList() {
        assumeStoreLoads()
        val base = ApplicationProvider.getApplicationContext<Application>()
        val app = App()
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach", ClassParameter.from(Context::class.java, base.baseContext))
        // onCreate sets up the observer that turns stored captures into records.
        app.onCreate()
        ActivityScenario.launch(MainActivity::class.java).use {
            send(base, "https://www.zhihu.com/api/v4/pins/17", "com.zhihu.android",
                """{"id":"17","content":[{"type":"text","content":"<p>Pin through the link</p>"}],"author":{"id":"u1","name":"Zhihu author"},"created":1700000000}""")
            send(base, "https://frodo.douban.com/api/v2/status/42", "com.douban.frodo",
                """{"id":"42","text":"Status through the link","author":{"id":"d1","name":"Douban author"},"create_time":"2024-05-01 10:00:00"}""")
            // A capture that no parser takes must not break the list.
            send(base, "https://example.invalid/feed", "com.example", "not json")
            val records = DatabaseProvider.store.boxFor(UniversalRecord::class.java)
            // Two records are expected, one for each parseable capture; processing gets up to 30
            // seconds.
            compose.waitUntil(30_000) { records.count() >= 2L }
            // Uses a substring match, since the shown text may hold more than the captured
            // sentence.
            compose.waitUntil(10_000) {
                listOf("Pin through the link", "Status through the link").all {
                    runCatching { compose.onNodeWithText(it, substring = true).assertExists() }.isSuccess
                }
            }
            // Expects exactly these two platforms, so nothing was stored from the unparsed
            // capture.
            assertEquals(setOf("zhihu", "douban"), records.all.map { it.platform }.toSet())
        }
    }
}
