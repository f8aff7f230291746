/*
 * Builds two kinds of expandable record sections and a group header row with a rotating arrow.
 * Each section reads the collapse setting from a flow and keeps its own saved expanded flag. It
 * then passes that flag, the colors and the items to a card body wrapped in a clickable shadow
 * container. The header only shows its arrow when the caller passes expanded as true, and it turns
 * the arrow by animating toward an angle chosen from arrowRotated.
 */
package app.stats

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.compose.list.HomeRecordCardContent
import app.compose.list.HomeRecordCardLambda
import app.palette.ColorPicker
import app.palette.ColorSchemeProvider
import app.settings2.AppSettings
import app.ui.components.ElevationShadow
import app.ui.icons.ExpandArrow

@Composable
fun zhihuAnswerSection(
    title: String,
    answers: List<RecordItem>,
    onOpenAnswer: (RecordItem) -> Unit,
) {
    // Colors come from a fixed section key combined with the scheme returned by
    // ColorSchemeProvider, so both sections share the lookup but differ by key.
    val cardColors = ColorPicker.cardColors("zhihu", ColorSchemeProvider.current())

    // The saved expansion state is reset whenever the collapse setting changes.
    val collapseMultipleItems by AppSettings.collapseMultipleItemsFlow.collectAsState()
    // The flag starts as the inverse of the setting: collapsing on gives expanded false, and off
    // gives true. rememberSaveable keeps later toggles across configuration changes until the key
    // changes.
    var expanded by rememberSaveable(collapseMultipleItems) { mutableStateOf(!collapseMultipleItems) }

    val hasMultipleItems = answers.size > 1
    // With zero or one answer the handler is null, so the container gets no click action and
    // expanded keeps its initial value. For example, one answer makes hasMultipleItems false and
    // toggleExpanded null.
    val toggleExpanded = if (hasMultipleItems) {{ expanded = !expanded }} else null

    ElevationShadow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        onClick = toggleExpanded,
    ) {
        HomeRecordCardLambda(
            hasMultipleItems = hasMultipleItems,
            expanded = expanded,
            cardColors = cardColors,
            title = title,
            items = answers,
            onOpenItem = onOpenAnswer,
        )
    }
}

@Composable
fun groupHeader(
    title: String,
    expanded: Boolean,
    arrowRotated: Boolean,
) {
    // Flipping arrowRotated animates between 0 and 180 degrees over 250 ms. The animated value is
    // still tracked while the icon is hidden.
    val arrowRotation by animateFloatAsState(
        targetValue = if (arrowRotated) 180f else 0f,
        animationSpec = tween(durationMillis = 250),
        label = "groupArrowRotation",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank title, including one made only of whitespace, is replaced by a fixed
        // placeholder. Weight 1f gives the text the leftover width so the arrow stays at the end,
        // and long titles stop at two lines with an ellipsis.
        Text(
            text = annotatedTitle(if (title.isBlank()) "\u65e0\u6807\u9898" else title),
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleMedium,
        )

        // The spacer and arrow appear only when expanded is true. Their angle and content
        // description depend on arrowRotated alone.
        if (expanded) {
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = ExpandArrow,
                contentDescription = if (arrowRotated) "\u6536\u8d77" else "\u5c55\u5f00",
                modifier = Modifier
                    .graphicsLayer {
                        // The rotation is read inside the graphicsLayer block, so each animation
                        // frame updates the layer without changing layout.
                        rotationZ = arrowRotation
                    },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun doubanInterestSection(
    title: String,
    subtitle: String,
    items: List<RecordItem>,
    onOpenInterest: (RecordItem) -> Unit,
) {
    // This follows the same pattern as the answer section, differing in the color key, the card
    // body used, and subtitle being passed as source.
    val cardColors = ColorPicker.cardColors("douban", ColorSchemeProvider.current())

    // The saved expansion state is reset whenever the collapse setting changes.
    val collapseMultipleItems by AppSettings.collapseMultipleItemsFlow.collectAsState()
    var expanded by rememberSaveable(collapseMultipleItems) { mutableStateOf(!collapseMultipleItems) }

    val hasMultipleItems = items.size > 1
    val toggleExpanded = if (hasMultipleItems) {{ expanded = !expanded }} else null

    ElevationShadow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        onClick = toggleExpanded,
    ) {
        HomeRecordCardContent(
            hasMultipleItems = hasMultipleItems,
            expanded = expanded,
            cardColors = cardColors,
            title = title,
            source = subtitle,
            items = items,
            onOpenItem = onOpenInterest,
        )
    }
}

/**
 * Wraps the string in an AnnotatedString with no spans or styles.
 */
@Composable
fun annotatedTitle(text: String): AnnotatedString = AnnotatedString(text)
