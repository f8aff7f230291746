/*
 * Compose pieces of a subject page: a star row for a rating, a labelled info line, a cropped cover
 * image loaded with Coil, and a full-screen paged picture viewer in a dialog. SubjectCover passes
 * the subject's cover URL to SubjectDetailPoster, filling its parent. The viewer keeps only its
 * pager state, and both the dialog's dismiss request and its close button call the same onDismiss.
 */
package app.stats

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

// Small pieces of the Douban subject page that SubjectCardKt, SubjectDetailContent.kt and
// DetailPage name.

/** Five stars for a 0-5 rating, filled up to the rounded [stars]. */
@Composable
fun RatingStars(stars: Double, modifier: Modifier?, size: Float) {
    // Clamped to 0..5, then rounded half up. For example, 3.5 gives 4 filled stars, -1 gives 0 and
    // 7.2 gives 5.
    val filled = stars.coerceIn(0.0, 5.0).let { Math.round(it).toInt() }
    // The filled and empty stars always add up to five characters. A null modifier falls back to a
    // plain Modifier.
    Text("★".repeat(filled) + "☆".repeat(5 - filled), modifier ?: Modifier, color = Color(0xFFFFA000))
}

/** One labelled line of the subject's information card. */
@Composable
fun SubjectDetailInfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // The fixed 72dp label width lines the values up across rows.
        Text(label, Modifier.width(72.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
        Text(value, style = MaterialTheme.typography.bodySmall)
    }
}

/** The subject's cover image. */
@Composable
fun SubjectDetailPoster(coverUrl: String, modifier: Modifier) {
    AsyncImage(model = coverUrl, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
}

/** The cover of a subject card. */
@Composable
fun SubjectCover(subject: DoubanSubjectMetadata) {
    SubjectDetailPoster(subject.coverUrl, Modifier.fillMaxSize())
}

/** Full-screen pictures, one page each, opened at [initialIndex]; closing empties the caller's list. */
@Composable
fun PicturePreviewUrlsDialog(imageUrls: List<String>, initialIndex: Int, onDismiss: () -> Unit) {
    // The starting page is clamped into the list's range. For example, index 7 with three URLs
    // opens page 2.
    val pagerState = rememberPagerState(initialPage = initialIndex.coerceIn(0, imageUrls.lastIndex)) { imageUrls.size }
    // Turning off the platform default width lets the black surface span the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color.Black) {
            Column {
                // Weight 1 gives the pager all the height left above the bottom row.
                HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                    AsyncImage(model = imageUrls[page], contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
                Row(Modifier.fillMaxWidth().padding(8.dp)) {
                    // The counter is one-based: page 0 of three shows "1 / 3".
                    Text("${pagerState.currentPage + 1} / ${imageUrls.size}", Modifier.weight(1f).padding(8.dp), color = Color.White)
                    TextButton(onClick = onDismiss) { Text("关闭") }
                }
            }
        }
    }
}
