/*
 * Supplies ready-made composable lambdas that callers hand to a slot: most take a RowScope
 * receiver and fill a button's content row, while one takes an AnimatedVisibilityScope receiver
 * and renders a progress bar. Each button slot is either a single text label or an icon of 16 or
 * 18 dp, a spacer of 4 or 6 dp and a label. The icons have a null content description, so the
 * label is the only text that accessibility services read. All labels come from stringResource
 * when the lambda composes, so they follow the current locale. Being vals on an object, each
 * lambda is built once and shared by every caller.
 */
package app.download.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.core.CancelIcon
import app.core.DownloadIcon
import app.core.PauseIcon
import app.core.RetryIcon

/** Shared slot contents for the download screen's buttons and its progress indicator. */
object ButtonSamples {
    /**
     * The RowScope receiver means this can be passed only where a row-scoped content lambda is
     * expected, such as a Material3 button's content parameter.
     */
    val START_RECORD_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(DownloadIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.record_start))
    }
    /**
     * Same icon and label as DOWNLOAD_PROCESSING_CONTENT, so the two render identically.
     */
    val RECORD_PROCESSING_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(PauseIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.record_processing))
    }
    /**
     * Reuses the download icon, but its label is the settings download title.
     */
    val DOWNLOAD_SETTINGS_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(DownloadIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.settings_download_title))
    }
    val DOWNLOAD_PROCESSING_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(PauseIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.record_processing))
    }
    /**
     * The label uses the theme's error color instead of the content color the enclosing button
     * supplies.
     */
    val UPGRADE_ACTION_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.upgrade_action), color = MaterialTheme.colorScheme.error)
    }
    /**
     * A 16 dp icon; REJECT_SPACED_CONTENT is the 18 dp variant with a 6 dp gap.
     */
    val REJECT_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(CancelIcon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.generic_reject))
    }
    /**
     * Text only, with the record_not_now label that the TTL and retry dismiss slots also use.
     */
    val REJECT_DISMISS_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.record_not_now))
    }
    /**
     * A 16 dp icon with a 4 dp gap, paired with DOWNLOAD_TTL_DISMISS_CONTENT.
     */
    val DOWNLOAD_TTL_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(DownloadIcon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.record_download_ttl))
    }
    val DOWNLOAD_TTL_DISMISS_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.record_not_now))
    }
    /**
     * Uses the retry_action string, while RETRY_SPACED_CONTENT uses generic_retry with a 6 dp gap.
     */
    val RETRY_ACTION_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(RetryIcon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.retry_action))
    }
    val RETRY_DISMISS_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.record_not_now))
    }
    /**
     * The label is taken from a settings string resource.
     */
    val PAUSE_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(PauseIcon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.settings_cloud_ai_pause_action_title))
    }
    /**
     * No progress value is passed, so the bar is indeterminate. Padding comes after fillMaxWidth,
     * so on a 360 dp width the bar is 328 dp wide.
     */
    val LOADING_INDICATOR_CONTENT: @Composable AnimatedVisibilityScope.() -> Unit = {
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(1.0f).padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }
    /**
     * A 6 dp gap instead of the 4 dp used by REJECT_CONTENT.
     */
    val REJECT_SPACED_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(CancelIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.generic_reject))
    }
    val RETRY_SPACED_CONTENT: @Composable RowScope.() -> Unit = {
        Icon(RetryIcon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.generic_retry))
    }
    /**
     * The remaining slots are plain single-label text with no icon.
     */
    val OK_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_ok))
    }
    val RETRY_TEXT_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_retry))
    }
    val FEEDBACK_OK_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.feedback_ok))
    }
    val TRY_AGAIN_CONTENT: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_try_again))
    }
}
