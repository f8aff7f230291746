/*
 * Renders a subject summary in Compose: an optional clickable cover on the left and a weighted
 * text column on the right with titles, subtitle, first honor badge and a wrapping genre list,
 * framed by top and bottom spacers. The card reads only the subject passed in and the theme, and
 * reports cover taps through the supplied callback. Alongside it sit range-clamping helpers for
 * Long, Float, Double, Int and Comparable values, plus stepping and half-open range builders for
 * Int progressions.
 */
package app.stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

/**
 * Because these helpers are members of the object, the extensions resolve only inside its scope or
 * within with(SubjectCardKt).
 */
object SubjectCardKt {
    /**
     * Only the cover invokes onCoverClick, passing the same subject the card was given; every text
     * row other than the main title is skipped when its field is blank or empty.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun SubjectCard(subject: DoubanSubjectMetadata, onCoverClick: (DoubanSubjectMetadata) -> Unit) {
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // With a blank coverUrl no cover is drawn, and the text column takes the full row
            // width through its weight.
            if (subject.coverUrl.isNotBlank()) {
                // Keyed on subject and handler, so the click lambda is rebuilt only when either
                // changes, keeping the clickable modifier stable across recompositions.
                val onClick = remember(subject, onCoverClick) { { onCoverClick(subject) } }
                // The fixed 110 by 155 dp size sets the cover's footprint, and the text column's
                // 155 dp minimum height matches it.
                Card(
                    modifier = Modifier.width(110.dp).height(155.dp).clickable(onClick = onClick),
                    shape = RoundedCornerShape(10.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    SubjectCover(subject)
                }
            }
            // weight(1f) gives this column all width left after the cover and the 16 dp gap; with
            // the 155 dp minimum height, SpaceBetween pushes the badge and genre block toward the
            // bottom edge of the cover.
            Column(
                modifier = Modifier.weight(1f).heightIn(min = 155.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // Grouping the title lines in one column makes SpaceBetween treat them as a single
                // top block.
                Column {
                    Text(
                        text = subject.subjectTitle,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The original title shows only when it differs from the main title, with the
                    // year appended in parentheses, e.g. "Alpha" and "1994" give "Alpha (1994)";
                    // when the original title is skipped, a non-blank year gets its own line
                    // instead.
                    if (subject.originalTitle.isNotBlank() && subject.originalTitle != subject.subjectTitle) {
                        Spacer(modifier = Modifier.height(2.dp))
                        val originalText = if (subject.year.isNotBlank()) "${subject.originalTitle} (${subject.year})" else subject.originalTitle
                        Text(
                            text = originalText,
                            color = MaterialTheme.colorScheme.outline,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else if (subject.year.isNotBlank()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = subject.year,
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The subtitle is capped at two lines and ellipsized so long text cannot push
                    // the card taller than needed.
                    if (subject.cardSubtitle.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = subject.cardSubtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Only the first honor is shown; firstOrNull yields null on an empty list, and
                    // isNullOrBlank then filters both that null and a blank first entry.
                    val nullableHonor = subject.honors.firstOrNull()
                    if (!nullableHonor.isNullOrBlank()) {
                        val honorText = nullableHonor
                        // At 0.85 alpha the tertiary container color lets a little of the card
                        // surface show through the badge.
                        val container = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.85f)
                        val shape = RoundedCornerShape(6.dp)
                        Surface(shape = shape, color = container) {
                            Text(
                                text = honorText,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    if (subject.genres.isNotEmpty()) {
                        val horizontal = Arrangement.spacedBy(6.dp)
                        val vertical = Arrangement.spacedBy(4.dp)
                        // FlowRow wraps genres onto further lines when the row is full, with 6 dp
                        // between items and 4 dp between lines.
                        FlowRow(horizontalArrangement = horizontal, verticalArrangement = vertical) {
                            subject.genres.forEach { genre ->
                                Text(
                                    text = genre,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * Returns minimumValue when the receiver is below it, e.g. 3L.coerceAtLeast(5L) gives 5 while
     * 7L stays 7.
     */
    fun Long.coerceAtLeast(minimumValue: Long): Long {
        return if (this < minimumValue) minimumValue else this
    }

    /**
     * A NaN receiver fails the comparison and is returned unchanged.
     */
    fun Float.coerceAtLeast(minimumValue: Float): Float {
        return if (this < minimumValue) minimumValue else this
    }

    /**
     * Returns maximumValue when the receiver is above it, e.g. 12L.coerceAtMost(10L) gives 10.
     */
    fun Long.coerceAtMost(maximumValue: Long): Long {
        return if (this > maximumValue) maximumValue else this
    }

    /**
     * As with the lower bound, a NaN receiver is returned unchanged.
     */
    fun Float.coerceAtMost(maximumValue: Float): Float {
        return if (this > maximumValue) maximumValue else this
    }

    fun Float.coerceIn(minimumValue: Float, maximumValue: Float): Float {
        // The range check runs first, so an inverted range throws even when the value already lies
        // between the bounds; e.g. 5f.coerceIn(10f, 0f) throws, while 12f.coerceIn(0f, 10f) gives
        // 10f.
        if (maximumValue < minimumValue) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (this < minimumValue) {
            return minimumValue;
        }
        if (this > maximumValue) {
            return maximumValue;
        }
        return this;
    }

    fun Float.coerceIn(range: ClosedFloatingPointRange<Float>): Float {
        // A range whose start exceeds its end counts as empty and is rejected before any clamping.
        if (range.isEmpty()) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: ${range}.");
        }
        // Strictly below the start or strictly above the end, as the range defines ordering
        if (range.lessThanOrEquals(this, range.start) && !range.lessThanOrEquals(range.start, this)) {
            return range.start;
        }
        // Mirror test for the upper end; a value equal to either bound fails the strict test and
        // is returned as is.
        if (range.lessThanOrEquals(range.endInclusive, this) && !range.lessThanOrEquals(this, range.endInclusive)) {
            return range.endInclusive;
        }
        return this;
    }

    /**
     * Only compareTo is used, so clamping follows the type's natural order; e.g. "m".coerceIn("a",
     * "k") gives "k".
     */
    fun <T : Comparable<T>> T.coerceIn(minimumValue: T, maximumValue: T): T {
        if (minimumValue.compareTo(maximumValue) > 0) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (this.compareTo(minimumValue) < 0) {
            return minimumValue;
        }
        if (this.compareTo(maximumValue) > 0) {
            return maximumValue;
        }
        return this;
    }

    /**
     * Equal bounds pin every result to that value, e.g. 3.7.coerceIn(2.0, 2.0) gives 2.0.
     */
    fun Double.coerceIn(minimumValue: Double, maximumValue: Double): Double {
        if (maximumValue < minimumValue) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (this < minimumValue) {
            return minimumValue;
        }
        if (this > maximumValue) {
            return maximumValue;
        }
        return this;
    }

    /**
     * Bounds are inclusive: 10L.coerceIn(0L, 10L) stays 10, and 11L gives 10.
     */
    fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long {
        if (maximumValue < minimumValue) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (this < minimumValue) {
            return minimumValue;
        }
        if (this > maximumValue) {
            return maximumValue;
        }
        return this;
    }

    /**
     * For example 15.coerceIn(0, 10) gives 10 and -3 gives 0; an inverted pair such as (10, 0)
     * throws.
     */
    fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
        if (maximumValue < minimumValue) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (this < minimumValue) {
            return minimumValue;
        }
        if (this > maximumValue) {
            return maximumValue;
        }
        return this;
    }

    /**
     * Keeps the receiver's first and last and replaces only the step size, taking the sign from
     * the receiver's direction: (10 downTo 1) step 3 gives step -3 and yields 10, 7, 4, 1.
     */
    infix fun IntProgression.step(step: Int): IntProgression {
        if (step <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.");
        }
        return IntProgression.fromClosedRange(this.first, this.last, if (this.step > 0) step else -step);
    }

    infix fun Int.until(to: Int): IntRange {
        // The guard keeps to - 1 from wrapping to Int.MAX_VALUE when to is Int.MIN_VALUE, which
        // would turn an empty request into a huge range.
        if (to <= Int.MIN_VALUE) {
            return IntRange.EMPTY;
        }
        // The end is exclusive: 0 until 3 gives 0..2, and 3 until 3 gives 3..2, which is empty.
        return IntRange(this, to - 1);
    }
}
