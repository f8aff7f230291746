package com.dalvalor.indexrecord

import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.lifecycle.viewmodel.compose.viewModel
import app.backup.SettingsViewModel
import app.filter.DetailContentLambda
import app.update.LocaleViewModel
import java.util.Locale

/**
 * The app's root: the settings that shape the theme, and a context in the chosen language for
 * everything below. The activity stays the back dispatcher and result registry.
 */
@Composable
fun AppContent(activity: MainActivity) {
    val settingsViewModel: SettingsViewModel = viewModel()
    val localeViewModel: LocaleViewModel = viewModel()
    val themeMode = settingsViewModel.themeModeFlow.collectAsState()
    val dynamicColor = settingsViewModel.dynamicColorFlow.collectAsState()
    val accentColor = settingsViewModel.themeColorFlow.collectAsState()
    val language = settingsViewModel.appLanguageFlow.collectAsState().value
    val context = LocalContext.current
    // Rebuilt only when the language or the base context changes, so the process defaults below
    // are not reset at every recomposition. No choice follows the system's first locale.
    val localized = remember(language, context) {
        val locale = language.locale ?: Resources.getSystem().configuration.locales
            .let { if (it.isEmpty) Locale.getDefault() else it.get(0) }
        Locale.setDefault(locale)
        val locales = LocaleList(locale)
        LocaleList.setDefault(locales)
        val configuration = Configuration(context.resources.configuration).apply { setLocales(locales) }
        context.createConfigurationContext(configuration)
    }
    CompositionLocalProvider(
        LocalContext provides localized,
        LocalConfiguration provides localized.resources.configuration,
        LocalResources provides localized.resources,
        LocalOnBackPressedDispatcherOwner provides activity,
        LocalActivityResultRegistryOwner provides activity,
    ) {
        DetailContentLambda(themeMode, accentColor, dynamicColor, localeViewModel)()
    }
}
