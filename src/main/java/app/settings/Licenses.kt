/*
 * Builds a settings page that lists bundled open-source libraries and lets the user open or copy
 * each library's link. LicensesScreen gets two callbacks from rememberLinkActions and renders one
 * summary row plus one LicenseItem per entry of libraries. Tapping a library row opens its URL and
 * long-pressing copies it. The summary row sets a local flag that shows LicensesDialog, which
 * renders the same list again with tap-to-open only. Both the screen and the dialog read each
 * entry's name, license and url, so the order of libraries is the order shown in both places.
 */
package app.settings

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.R

/**
 * Shared by the screen and the dialog, so an entry added here appears in both, in list order; each
 * url is passed unchanged to the open and copy callbacks.
 */
val libraries = listOf(
    OpenSourceLibrary(
        name = "Kotlin & Coroutines",
        license = "Apache-2.0",
        author = "JetBrains",
        url = "https://github.com/JetBrains/kotlin",
        description = "Modern programming language and asynchronous coroutine support"
    ),
    OpenSourceLibrary(
        name = "AndroidX & Jetpack Compose",
        license = "Apache-2.0",
        author = "Google",
        url = "https://developer.android.com/jetpack/compose",
        description = "Modern declarative UI toolkit and Android architecture components"
    ),
    OpenSourceLibrary(
        name = "ObjectBox",
        license = "Apache-2.0 / ObjectBox License",
        author = "ObjectBox Ltd.",
        url = "https://objectbox.io",
        description = "High-performance embedded object database for Android"
    ),
    OpenSourceLibrary(
        name = "LibXposed",
        license = "Apache-2.0",
        author = "LibXposed",
        url = "https://github.com/libxposed/api",
        description = "Next-generation modern Xposed framework API standard"
    ),
    OpenSourceLibrary(
        name = "Jsoup",
        license = "MIT",
        author = "Jonathan Hedley",
        url = "https://jsoup.org",
        description = "Java HTML parser that extracts and manipulates web data"
    ),
    OpenSourceLibrary(
        name = "Brotli",
        license = "MIT",
        author = "Google",
        url = "https://github.com/google/brotli",
        description = "Generic-purpose lossless compression algorithm decoder"
    ),
    OpenSourceLibrary(
        name = "CommonMark Java",
        license = "BSD-2-Clause",
        author = "Atlassian & Contributors",
        url = "https://github.com/commonmark/commonmark-java",
        description = "Java parser and renderer for Markdown text"
    ),
    OpenSourceLibrary(
        name = "Coil Compose",
        license = "Apache-2.0",
        author = "Coil Contributors",
        url = "https://github.com/coil-kt/coil",
        description = "Image loading library for Android backed by Kotlin Coroutines"
    ),
    OpenSourceLibrary(
        name = "Media3 ExoPlayer",
        license = "Apache-2.0",
        author = "Google",
        url = "https://github.com/androidx/media",
        description = "Application-level media player for Android"
    ),
    OpenSourceLibrary(
        name = "Gson",
        license = "Apache-2.0",
        author = "Google",
        url = "https://github.com/google/gson",
        description = "Java serialization and deserialization library for JSON"
    ),
    OpenSourceLibrary(
        name = "Ratex Android",
        license = "Apache-2.0",
        author = "erweixin",
        url = "https://github.com/erweixin/ratex-android",
        description = "Lightweight math rendering library based on KaTeX"
    ),
    OpenSourceLibrary(
        name = "Snipme Highlights",
        license = "Apache-2.0",
        author = "SnipMe",
        url = "https://github.com/SnipMe/highlights",
        description = "Syntax highlighting library for code snippets"
    ),
    OpenSourceLibrary(
        name = "AndroidX Palette",
        license = "Apache-2.0",
        author = "Google",
        url = "https://developer.android.com/jetpack/androidx/releases/palette",
        description = "Palette library to extract prominent colors from images"
    )
)

/**
 * Draws one row with an optional leading icon, a name over a single-line license label, and a
 * trailing open-in-new icon. The whole row is the touch target.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LicenseItem(
    name: String,
    license: String,
    painter: Painter? = null,
    imageVector: ImageVector? = null,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    // A long-click handler switches the row to a combined click target
    val rowModifier = if (onLongClick != null) {
        // The clip comes before combinedClickable so the press ripple stays inside the rounded
        // corners. The padding comes after it so the padded area is also touchable. The Int
        // overload of RoundedCornerShape is a percent, so a row 48dp high would get corners of
        // about 5.8dp.
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12))
            .combinedClickable(role = Role.Button, onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp)
    } else {
        // Same chain with clickable instead, used when no long-press handler is given; both
        // branches report Role.Button to accessibility services.
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp)
    }

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // painter is checked first, so if a caller passes both painter and imageVector, the vector
        // is ignored.
        if (painter != null) {
            Icon(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            // The spacer is added only together with an icon, so rows without one start their text
            // right at the 16dp padding.
            Spacer(Modifier.width(16.dp))
        } else if (imageVector != null) {
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(16.dp))
        }

        // weight(1f) gives the text column all width left after the icons, which pushes the
        // trailing icon to the row's end whatever the name length.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
            // Long license strings such as the dual-license entry are cut to one line with an
            // ellipsis instead of growing the row.
            Text(
                text = license,
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The trailing icon is decorative (no content description); its tint is the variant color
        // at 70% alpha, dimmer than the leading icon.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.OpenInNew,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
        )
    }
}

@Composable
fun LicensesScreen(
    onBack: () -> Unit
) {
    // Held with remember, so the dialog flag survives recomposition but is reset to false if the
    // composable leaves the composition.
    var showLicenseDialog by remember { mutableStateOf(false) }

    val oss = stringResource(R.string.open_source_libraries)
    val viewLicense = stringResource(R.string.view_mit_apache_bsd)

    // Destructures the Pair in its declared order: first the link opener, then the text copier.
    val (openLibraryUrl, copyText) = rememberLinkActions()

    SettingsPageScaffold(stringResource(R.string.software_licenses), onBack, null) {
        LazyColumn(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The summary row passes no onLongClick, so it gets the plain clickable path and only
            // toggles the dialog flag.
            item {
                LicenseItem(
                    name = oss,
                    license = viewLicense,
                    onClick = { showLicenseDialog = true }
                )
            }
            // Each row captures its own lib, so tap opens and long press copies that entry's url;
            // no key is given, so items are identified by position.
            items(libraries) { lib ->
                LicenseItem(
                    name = lib.name,
                    license = lib.license,
                    onClick = { openLibraryUrl(lib.url) },
                    onLongClick = { copyText(lib.url) }
                )
            }
        }
    }

    // Placed outside the scaffold content; both dismissal paths (outside tap or back, and the
    // Close button) call onDismissRequest, which clears the flag and removes the dialog.
    if (showLicenseDialog) {
        LicensesDialog(
            onDismissRequest = { showLicenseDialog = false },
            onOpenUrl = openLibraryUrl
        )
    }
}

/**
 * Modal view of the same library list; the caller owns visibility and passes the URL opener in, so
 * failures fall back exactly as on the screen.
 */
@Composable
fun LicensesDialog(
    onDismissRequest: () -> Unit,
    onOpenUrl: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) {
                Text("Close")
            }
        },
        title = {
            Text(
                text = stringResource(R.string.license_full),
                style = MaterialTheme.typography.titleMedium
            )
        },
        text = {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Rows here get only onClick, so long-press copying is unavailable inside the
                // dialog.
                items(libraries) { lib ->
                    LicenseItem(
                        name = lib.name,
                        license = lib.license,
                        onClick = { onOpenUrl(lib.url) }
                    )
                }
            }
        }
    )
}

/** Opens a link (tap) and copies a text (long press) from the screen's context. */
@Composable
fun rememberLinkActions(): Pair<(String) -> Unit, (String) -> Unit> {
    // The three composition locals are read here because remember blocks below need them as keys
    // and lambdas cannot read composition locals later.
    val uriHandler = LocalUriHandler.current
    val clipboardManager = LocalClipboardManager.current
    val appContext = LocalContext.current

    // Keyed on all three locals, so the same lambda instance is reused across recompositions and
    // rebuilt only when one of them changes.
    val openLibraryUrl: (String) -> Unit = remember(uriHandler, clipboardManager, appContext) {
        { url ->
            try {
                // If the handler throws, for example when no app can open the link, the catch
                // below takes over, and the user is not left with a crash or a silent no-op.
                uriHandler.openUri(url)
            } catch (e: Exception) {
                // The fallback copies the URL to the clipboard and shows it in a short toast, so
                // the user can still paste it elsewhere.
                clipboardManager.setText(AnnotatedString(url))
                Toast.makeText(appContext, url, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keyed without uriHandler because copying never uses it; a long press always copies and
    // toasts the given text.
    val copyText: (String) -> Unit = remember(clipboardManager, appContext) {
        { text ->
            clipboardManager.setText(AnnotatedString(text))
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
        }
    }
    // The order of the returned Pair is the contract that the destructuring in LicensesScreen
    // relies on.
    return openLibraryUrl to copyText
}
