/*
 * Draws the about page inside the settings page scaffold. A saveable flag decides what shows:
 * while it is set, the whole page is replaced by the licences screen, whose back action clears the
 * flag again. Otherwise the page is a scrolling column with a tinted icon, the name and version
 * chip, a licence card and a card of link rows. The link rows' tap and long-press handlers come
 * from rememberLinkActions, and every colour is read from the current MaterialTheme scheme, so the
 * page follows light and dark themes.
 */
package app.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.R

/**
 * The about page: the app's name, version chip and licence chip, its links (a tap opens one, a
 * long press copies it) and the row that opens the open-source licences.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // rememberSaveable keeps the flag through rotation and other recreation, so an open licences
    // screen stays open instead of falling back to this page.
    var showLicenses by rememberSaveable { mutableStateOf(false) }
    // Returning early means nothing below is composed while the licences screen is up; the back
    // action clears the flag, which composes the about page again from here.
    if (showLicenses) {
        LicensesScreen(onBack = { showLicenses = false })
        return
    }
    // The destructuring order decides which action is which: the first component opens a link and
    // the second copies text, as the link rows below use them.
    val (openUrl, copyText) = rememberLinkActions()
    val colors = MaterialTheme.colorScheme
    SettingsPageScaffold(stringResource(R.string.about_title), onBack, null) {
        // Padding comes after verticalScroll, so the horizontal inset applies inside the scrolling
        // content rather than shrinking the scroll area itself.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            // The icon sits on a circle whose primary tint fades out towards its edge.
            Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp), contentAlignment = Alignment.Center) {
                // The 240dp box draws only the gradient circle. Its three colour stops are spread
                // evenly from the centre to the edge: 16% primary, then 4%, then transparent.
                Box(
                    Modifier.size(240.dp).background(
                        Brush.radialGradient(
                            listOf(colors.primary.copy(alpha = 0.16f), colors.primary.copy(alpha = 0.04f), Color.Transparent),
                        ),
                        CircleShape,
                    ),
                )
                // Box draws its children in order, so the 96dp icon is painted over the circle and
                // centred by the outer box's contentAlignment.
                Image(painterResource(R.drawable.ic_about_app), stringResource(R.string.about_app_icon), Modifier.size(96.dp))
            }
            Column(Modifier.fillMaxWidth().padding(bottom = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.about_app_name),
                    color = colors.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(4.dp))
                // The version chip's text comes from a format string. It fills in the version name
                // and the build number, and the resource decides how they are arranged.
                Surface(shape = RoundedCornerShape(16.dp), color = colors.primaryContainer.copy(alpha = 0.5f)) {
                    Text(
                        stringResource(R.string.about_version, "0.11.0", 129),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = colors.onPrimaryContainer,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    stringResource(R.string.about_description),
                    color = colors.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Both cards share this half-transparent surfaceVariant so they look alike; a change
            // here restyles the licence card and the links card together.
            val cardColors = CardDefaults.cardColors(containerColor = colors.surfaceVariant.copy(alpha = 0.45f))
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = cardColors) {
                Column(Modifier.padding(12.dp)) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.about_license_title),
                            color = colors.onSurface,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The licence's name is the same in every language.
                        Surface(shape = RoundedCornerShape(4.dp), color = colors.primary) {
                            Text(
                                "GPL-3.0",
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                color = colors.onPrimary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        stringResource(R.string.about_license_desc),
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The addresses are read once during composition, because stringResource can't be
            // called inside the click lambdas. Each row then shows, opens and copies the same
            // string.
            val projectUrl = stringResource(R.string.about_project_url)
            val releasesUrl = stringResource(R.string.about_releases_url)
            val divider = colors.outlineVariant.copy(alpha = 0.4f)
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = cardColors) {
                Column(Modifier.padding(vertical = 4.dp)) {
                    // A tap opens the address and a long press copies it, and both handlers
                    // capture the same value that the row displays as its subtitle.
                    LicenseItem(
                        stringResource(R.string.about_project), projectUrl, painterResource(R.drawable.ic_about_project),
                        onClick = { openUrl(projectUrl) }, onLongClick = { copyText(projectUrl) },
                    )
                    HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = divider)
                    LicenseItem(
                        stringResource(R.string.about_releases), releasesUrl, painterResource(R.drawable.ic_about_releases),
                        onClick = { openUrl(releasesUrl) }, onLongClick = { copyText(releasesUrl) },
                    )
                    HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = divider)
                    // This row has no long-press action. Its tap only sets the flag, so the early
                    // return above replaces the page with the licences screen on the next
                    // composition.
                    LicenseItem(
                        stringResource(R.string.about_licenses), stringResource(R.string.about_licenses_desc),
                        imageVector = Icons.Outlined.Description, onClick = { showLicenses = true },
                    )
                }
            }
            // The trailing space keeps the last card clear of the bottom edge when the column is
            // scrolled to its end.
            Spacer(Modifier.height(24.dp))
        }
    }
}
