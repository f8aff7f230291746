/*
 * Shows an intro text under a bold heading that switches between a five-line plain preview and a
 * full Markdown rendering. The composable keeps no state of its own: the caller owns the expanded
 * flag and must flip it in onToggle, otherwise tapping the toggle row changes nothing. A divider
 * follows the block in both states.
 */
package app.stats

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.binding.BindAction
import app.content.ContentFormat
import markdown.Markdown

@Composable
fun ExpandableIntro(intro: String, expanded: Boolean, onToggle: () -> Unit, onImageClick: BindAction) {
    // animateContentSize animates the height change when the body swaps between the clipped
    // preview and the full rendering.
    Column(modifier = Modifier.fillMaxWidth().animateContentSize()) {
        Text("内容简介", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        if (expanded) {
            // Only the expanded state goes through Markdown, so image taps reach onImageClick only
            // here. Scrolling is switched off, leaving the enclosing screen to handle any
            // overflow.
            Markdown(markdown = intro, modifier = Modifier.fillMaxWidth(), scrollable = false, onImageClick = onImageClick, contentFormat = ContentFormat.PLAIN_TEXT)
        } else {
            // The collapsed preview is plain Text capped at five lines and ending in an ellipsis,
            // so nothing in it can be tapped.
            Text(intro, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 5, overflow = TextOverflow.Ellipsis)
        }
        // The whole full-width row is the tap target, and the padding enlarges it vertically; the
        // label and arrow are chosen from the same expanded flag so they always agree.
        Row(modifier = Modifier.fillMaxWidth().clickable { onToggle() }.padding(vertical = 6.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            val toggleText = if (expanded) "收起简介" else "展开完整简介"
            Text(toggleText, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            val arrowIcon = if (expanded) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown
            // The icon gets no content description because the label text next to it already says
            // what the tap does.
            Icon(arrowIcon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
        }
    }
    // The divider sits outside the animated Column, so it moves with the height change but is not
    // part of what gets animated.
    HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
}
