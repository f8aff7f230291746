/*
 * Applies the user's chosen language to the base context before the activity attaches it, then
 * enables edge-to-edge drawing and sets the Compose content.
 */
package com.dalvalor.indexrecord

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import java.util.Locale
import app.settings2.AppSettings

/**
 * 主 Activity。
 */
class MainActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // 设置尚未加载时先加载，以便取到用户选择的语言
        if (runCatching { AppSettings.prefs }.isFailure) {
            AppSettings.load(newBase)
        }
        val lang = AppSettings.appLanguageFlow.value
        val locale = lang.locale
        // A null locale means no explicit choice, so the base context passes through unchanged.
        val ctx = if (locale != null) {
            // 用户显式选择了语言时，需要把 locale 同时写到
            // JVM `Locale.setDefault` + Android `Configuration.setLocales` 两处，
            // 否则资源会一直按系统语言加载而不是用户选择
            Locale.setDefault(locale)
            val resources = newBase.resources
            // Copies the current configuration so that only the locale differs.
            val config = android.content.res.Configuration(resources.configuration)
            val localeList = android.os.LocaleList(locale)
            android.os.LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            newBase.createConfigurationContext(config)
        } else {
            newBase
        }
        // The activity's resources come from whichever context is passed here.
        super.attachBaseContext(ctx)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is called before setContent so the content lays out behind the system bars.
        enableEdgeToEdge()

        setContent {
            AppContent(this@MainActivity)
        }
    }
}
