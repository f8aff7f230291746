/*
 * Renders the top and information sections of a subject detail page from one DoubanSubjectMetadata
 * value. The summary card puts a fixed-size poster beside up to four genre chips and embeds the
 * rating summary, which is also a public composable on its own. The info card lists labelled rows
 * for video, book, game and music fields, showing each row only when its value is present, so one
 * layout serves every content type. All three composables only read the metadata and keep no state
 * of their own.
 */
package app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

import java.util.Locale

import app.stats.RatingStars
import app.stats.SubjectDetailInfoRow
import app.stats.SubjectDetailPoster
import app.stats.formatCount
import app.stats.isChineseLocale
import app.stats.isTraditionalChineseLocale

/** Compact summary shown at the top of the subject detail page. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SubjectDetailSummaryCard(
    metadata: DoubanSubjectMetadata
) {
    // The poster sits on the left and the text column fills the rest of the row; both are aligned
    // to the top so a tall text column does not shift the poster.
    Row(
        verticalAlignment = Alignment.Top
    ) {
        // A fixed 100 by 142 dp frame keeps every poster the same size whatever the image
        // dimensions, and the poster fills it completely.
        Card(
            modifier = Modifier.size(100.dp, 142.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            SubjectDetailPoster(
                coverUrl = metadata.coverUrl,
                modifier = Modifier.fillMaxSize()
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // The weight makes the column take only the width left after the poster and spacer, so
        // long chips wrap inside it instead of pushing the poster aside.
        Column(modifier = Modifier.weight(1f)) {
            // Genres chips (max 4)
            if (metadata.genres.isNotEmpty()) {
                // FlowRow wraps chips onto extra lines when they don't fit, and it is why the
                // ExperimentalLayoutApi opt-in is needed on this function.
                FlowRow(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Only the first four genres are shown and the rest are dropped without any
                    // marker; maxLines keeps each chip on a single line.
                    metadata.genres.take(4).forEach { genre ->
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.7f)
                        ) {
                            Text(
                                text = genre,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // The rating summary is reused here with a plain Modifier, so inside the weighted
            // column it gets no size constraints beyond its card's defaults.
            SubjectDetailRatingSummary(
                metadata = metadata,
                modifier = Modifier
            )
        }
    }
}

/** Large structured information block that adapts fields by content type. */
@Composable
fun SubjectDetailInfoCard(
    metadata: DoubanSubjectMetadata
) {
    // The border and the clip both use the same 20 dp rounded shape as the card, so the outline
    // follows the card's corners.
    Card(
        modifier = Modifier.fillMaxWidth().border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(20.dp)).clip(RoundedCornerShape(20.dp)),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        shape = RoundedCornerShape(20.dp)
    ) {
        Column(
            modifier = Modifier.padding(14.dp)
        ) {
            Text(
                text = "条目信息",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))

            // Every row below is guarded by an empty or blank check, so fields that don't belong
            // to the subject's type simply produce no row, and the rows always appear in this
            // fixed order.
            if (metadata.directors.isNotEmpty()) {
                SubjectDetailInfoRow("导演", metadata.directors.joinToString(" / "))
            }
            if (metadata.actors.isNotEmpty()) {
                // Only the first eight actors are listed, while directors are joined in full with
                // " / ".
                SubjectDetailInfoRow("主演", metadata.actors.take(8).joinToString(" / "))
            }
            if (metadata.writers.isNotEmpty()) {
                SubjectDetailInfoRow("编剧", metadata.writers.take(4).joinToString(" / "))
            }
            // Video / anime specific fields
            if (metadata.countries.isNotEmpty()) {
                SubjectDetailInfoRow("制片地区", metadata.countries.joinToString(" / "))
            }
            if (metadata.languages.isNotEmpty()) {
                SubjectDetailInfoRow("语言", metadata.languages.joinToString(" / "))
            }
            if (metadata.pubdate.isNotEmpty()) {
                SubjectDetailInfoRow("上映/首播", metadata.pubdate.joinToString(" / "))
            }
            if (metadata.durations.isNotEmpty()) {
                SubjectDetailInfoRow("片长", metadata.durations.joinToString(" / "))
            }
            if (metadata.episodesCount > 0) {
                // A count of 24 becomes "24集"; zero or negative counts hide the row.
                SubjectDetailInfoRow("集数", "${metadata.episodesCount}集")
            }
            // Book specific fields
            if (metadata.author.isNotEmpty()) {
                SubjectDetailInfoRow("作者", metadata.author.joinToString(" / "))
            }
            if (metadata.translator.isNotEmpty()) {
                SubjectDetailInfoRow("译者", metadata.translator.joinToString(" / "))
            }
            if (metadata.press.isNotEmpty()) {
                SubjectDetailInfoRow("出版社", metadata.press.joinToString(" / "))
            }
            if (metadata.pages.isNotEmpty()) {
                // The unit is appended once after the join, so ["320", "352"] becomes "320 /
                // 352页", not one unit per value.
                SubjectDetailInfoRow("页数", metadata.pages.joinToString(" / ") + "页")
            }
            if (metadata.price.isNotEmpty()) {
                SubjectDetailInfoRow("定价", metadata.price.joinToString(" / "))
            }
            // binding, isbn13 and releaseDate are single strings checked with isNotBlank, so a
            // value made only of spaces is hidden too.
            if (metadata.binding.isNotBlank()) {
                SubjectDetailInfoRow("装帧", metadata.binding)
            }
            if (metadata.isbn13.isNotBlank()) {
                SubjectDetailInfoRow("ISBN", metadata.isbn13)
            }
            // Game specific fields
            if (metadata.developers.isNotEmpty()) {
                SubjectDetailInfoRow("开发商", metadata.developers.joinToString(" / "))
            }
            if (metadata.publishers.isNotEmpty()) {
                SubjectDetailInfoRow("发行商", metadata.publishers.joinToString(" / "))
            }
            if (metadata.platforms.isNotEmpty()) {
                SubjectDetailInfoRow("平台", metadata.platforms.joinToString(" / "))
            }
            if (metadata.releaseDate.isNotBlank()) {
                SubjectDetailInfoRow("发售日期", metadata.releaseDate)
            }

            // These last two rows cover music subjects and follow the same hide-when-empty rule.
            if (metadata.singer.isNotEmpty()) {
                SubjectDetailInfoRow("表演者", metadata.singer.joinToString(" / "))
            }
            if (metadata.discs.isNotEmpty()) {
                SubjectDetailInfoRow("唱片数", metadata.discs.joinToString(" / "))
            }
        }
    }
}

/** Rating card with the score, stars and rating count. */
@Composable
fun SubjectDetailRatingSummary(
    metadata: DoubanSubjectMetadata,
    modifier: Modifier = Modifier
) {
    Card(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "豆瓣评分",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = " TM",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                        fontSize = 8.sp
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                // A rating of 0.0 or below is treated as having no score, and the placeholder text
                // is shown instead of the number, stars and count.
                if (metadata.ratingVal > 0.0) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Locale.US keeps a dot as the decimal separator on every device; a value
                        // of 7.86 is shown as "7.9".
                        Text(
                            text = String.format(Locale.US, "%.1f", metadata.ratingVal),
                            style = MaterialTheme.typography.headlineLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Column {
                            RatingStars(metadata.ratingStars, null, 0f)
                            Spacer(modifier = Modifier.height(2.dp))
                            // The wording of the count depends on the default locale: Chinese
                            // locales get a count with a ten-thousand unit, and every other locale
                            // gets formatCount's output followed by "ratings".
                            Text(
                                text = if (isChineseLocale(Locale.getDefault())) {
                                    // Counts of 10000 or more are divided by 10000 and shown with
                                    // one decimal: 23456 becomes "2.3万人评价", and 99999 rounds up to
                                    // "10.0万人评价". A traditional Chinese locale uses the 萬 form of
                                    // the unit.
                                    if (metadata.ratingCount >= 10000) {
                                        String.format(
                                            Locale.getDefault(), "%.1f%s人评价",
                                            metadata.ratingCount / 10000f,
                                            if (isTraditionalChineseLocale(Locale.getDefault())) "萬" else "万"
                                        )
                                    } else {
                                        "${metadata.ratingCount}人评价"
                                    }
                                } else {
                                    "${formatCount(metadata.ratingCount)} ratings"
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.outline
                            )
                        }
                    }
                } else {
                    // This text is also what appears when the score is missing, even if
                    // ratingCount is above zero.
                    Text(
                        text = "暂无评分",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.outline,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
