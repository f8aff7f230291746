package com.dalvalor.indexrecord

import android.content.Context
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun start(language: String = "") {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("app_language", language).commit()
        AppSettings.load(app)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
        Locale.setDefault(Locale.US)
    }

    @Test
    fun navigationBarSwitchesTabs() {
        start()
        compose.onNodeWithText("首页").assertIsSelected()
        compose.onNodeWithText("数据").performClick()
        compose.onNodeWithText("数据").assertIsSelected()
        compose.onNodeWithText("首页").assertIsNotSelected()
    }

    @Test
    fun languageFromSettingsAppliesAtStart() {
        start("zh-TW")
        scenario!!.onActivity { activity ->
            assertEquals(Locale.TRADITIONAL_CHINESE, activity.resources.configuration.locales[0])
        }
    }
}
