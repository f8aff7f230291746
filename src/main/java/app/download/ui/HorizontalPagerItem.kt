/*
 * Builds one pager page per matched OCR item of a search result. Each page is a row holding an
 * optional rounded thumbnail and the item's snippet, with the label strings highlighted. Tapping
 * the thumbnail reports the shared selections list and the page index to the caller's callback.
 * The snippet color comes from the supplied SourceColorTheme.
 */
package app.download.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.search.SearchResultItem
import app.stats.highlightMatches
import coil.compose.AsyncImage

/** Pager page showing one matched OCR item: an optional clickable thumbnail and its highlighted snippet. */
class HorizontalPagerItem(
    private val pageSource: SearchResultItem,
    private val onItemClick: (List<Any?>, Int) -> Unit,
    private val selections: List<Any?>,
    private val labels: List<Any?>,
    private val colorTheme: SourceColorTheme,
) {
    /**
     * The page number indexes matchedOcrItems directly, so the pager's page count must not exceed
     * that list's size, or the lookup throws IndexOutOfBoundsException.
     */
    val content: @Composable PagerScope.(page: Int) -> Unit = { page ->
        val matched = pageSource.matchedOcrItems[page]
        Row(
            modifier = Modifier.fillMaxWidth(1.0f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank or whitespace-only URL skips both the image and its spacer, so the snippet
            // starts at the row's edge.
            if (matched.imageUrl.isNotBlank()) {
                AsyncImage(
                    model = matched.imageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier =
                        Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .clickable {
                                // Passes the whole selections list plus the page index rather than
                                // the matched item, so the callback resolves the item by position.
                                onItemClick(selections, page)
                            },
                )
                // The gap exists only when a thumbnail is shown.
                Spacer(modifier = Modifier.width(10.dp))
            }
            // Only String entries of labels are used for highlighting; nulls and other types are
            // dropped. weight(1f) gives the text the width left after the thumbnail, and it is cut
            // off with an ellipsis after three lines.
            Text(
                text = highlightMatches(matched.snippet, labels.filterIsInstance<String>()),
                modifier = Modifier.weight(1.0f),
                color = colorTheme.textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
