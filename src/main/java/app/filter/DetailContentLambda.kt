/*
 * Builds the app shell from three observed settings states and the shared locale view model.
 * invoke reads the states during composition, so a change of mode, accent or dynamic flag rebuilds
 * the colour scheme and the whole tree under it. A saveable tab index picks which screen the
 * scaffold body composes, and the navigation bar writes that index. The update content is composed
 * after the scaffold, inside the same theme.
 */
package app.filter

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.palette.ThemeColor
import app.settings.exportScreen
import app.stats.HomeDetailScreen
import app.stats.HomeScreen
import app.stats.storageScreen
import app.stats.OVERVIEW_DETAIL_NAV
import app.core.DetailOverlayHost
import androidx.lifecycle.viewmodel.compose.viewModel
import app.palette.ThemeMode
import app.update.LocaleViewModel
import app.ui.UpdateScreen
import com.dalvalor.indexrecord.R

/**
 * The app's scaffold under AppContent: the theme built from the settings' mode, accent and dynamic
 * colour, the four tabs (0 home, 1 search, 2 overview, 3 data and settings) and the navigation bar
 * that switches them, and the update dialog over the app-wide [localeViewModel].
 */
class DetailContentLambda(
    private val themeMode: State<ThemeMode>,
    private val accentColor: State<ThemeColor>,
    private val dynamicColor: State<Boolean>,
    val localeViewModel: LocaleViewModel,
) {
    @Composable
    operator fun invoke() {
        // SYSTEM follows the device's dark setting as composition reads it.
        val dark = when (themeMode.value) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
        }
        val context = LocalContext.current
        val accent = accentColor.value.color
        // Dynamic colour comes from the wallpaper, which Android offers from API 31 on.
        val scheme = when {
            // With dynamic colour on and a new enough API, the accent is ignored; on older
            // versions the accent scheme is used even when dynamic colour is on.
            dynamicColor.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            // The accent sets only the primary role; every other role keeps the default dark or
            // light value.
            dark -> darkColorScheme(primary = accent)
            else -> lightColorScheme(primary = accent)
        }
        MaterialTheme(colorScheme = scheme) {
            // Starts on the home tab and survives activity recreation.
            var tab by rememberSaveable { mutableIntStateOf(0) }
            Scaffold(
                bottomBar = {
                    NavigationBar {
                        // A tab's position in tabs is its number, so the order here must match the
                        // branches of the when below.
                        tabs.forEachIndexed { index, (label, icon) ->
                            val text = stringResource(label)
                            NavigationBarItem(
                                selected = tab == index,
                                onClick = { tab = index },
                                icon = { Icon(icon, contentDescription = null) },
                                label = { Text(text) },
                            )
                        }
                    }
                },
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding)) {
                    // Only the selected tab is composed; leaving a tab drops its remembered state,
                    // since no state holder keeps it.
                    when (tab) {
                        0 -> HomeDetailScreen()
                        1 -> storageScreen(null)
                        // The fixed key returns the same overview view model from the current
                        // owner each time this tab is shown.
                        2 -> DetailOverlayHost(viewModel(key = OVERVIEW_DETAIL_NAV)) { HomeScreen() }
                        3 -> exportScreen(null)
                        else -> {}
                    }
                }
            }
            // Composed on every tab, so the update content does not depend on which tab is open.
            UpdateScreen.Content(localeViewModel)
        }
    }

    private companion object {
        /**
         * Pairs of label resource and icon, destructured in the loop above.
         */
        val tabs = listOf(
            R.string.nav_home to Icons.Filled.Home,
            R.string.nav_search to Icons.Filled.Search,
            R.string.nav_overview to Icons.Filled.BarChart,
            R.string.nav_data to Icons.Filled.Settings,
        )
    }
}
