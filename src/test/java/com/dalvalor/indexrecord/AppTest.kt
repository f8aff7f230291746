/*
 * Starts App the way the system would, on a Robolectric application, and checks what its onCreate
 * leaves behind: the language read from the settings preferences, the module loader settled, the
 * capture observer bound to the shared store, a backup written and an image loader with its
 * decoders. The test is skipped where ObjectBox's native library cannot load.
 */
package com.dalvalor.indexrecord

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.backup.IdleState
import app.backup.InitialStatus
import app.backup.ModuleLoader
import app.capture.CaptureDiagnostics
import app.settings2.AppLanguage
import app.settings2.AppSettings
import backup.BackupDao
import coil.decode.ImageDecoderDecoder
import database.DatabaseProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class AppTest {
    /** The RawData observer App set up would otherwise go on parsing what later tests store. */
    @After
    fun stopObserver() {
        // The subscription is held in a shared object, so it outlives this test unless it is
        // cancelled and cleared here.
        CaptureDiagnostics.subscription?.cancel()
        CaptureDiagnostics.subscription = null
    }

    @Test
    fun startRunsEveryStep() {
        assumeStoreLoads()
        val base = ApplicationProvider.getApplicationContext<Application>()
        base.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("app_language", "en").commit()
        // With auto backup on, onCreate starts the backup thread that is awaited further down.
        base.getSharedPreferences("record_export", Context.MODE_PRIVATE).edit().putBoolean("auto_backup_enabled", true).commit()
        val app = App()
        // ReflectionHelpers calls the hidden attach, so App has its base context before onCreate,
        // as it would at process start.
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach", ClassParameter.from(Context::class.java, base.baseContext))
        app.onCreate()

        assertEquals(AppLanguage.ENGLISH, AppSettings.appLanguageFlow.value)
        // No module framework runs here: the registration is taken and nothing answers it.
        assertEquals(IdleState, runBlocking { withTimeout(10_000) { ModuleLoader.state.first { it != InitialStatus } } })
        assertSame(DatabaseProvider.store, CaptureDiagnostics.observedStore)
        assertNotNull(CaptureDiagnostics.subscription)
        assertNotNull(CaptureDiagnostics.getSink())
        // Joins each thread that has the backup's name, waiting up to 30 seconds apiece, so the
        // backup is written before it is read back.
        Thread.getAllStackTraces().keys.filter { it.name == "index_record_auto_backup" }.forEach { it.join(30_000) }
        assertNotNull(BackupDao(base).latestBackup())
        assertTrue(app.newImageLoader().components.decoderFactories.any { it is ImageDecoderDecoder.Factory })
    }
}
