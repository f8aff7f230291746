/*
 * Draws a subject as a card showing its title and an optional note, and provides index checks for
 * lists. SubjectLabel only picks the card colour and adds trailing space, and SubjectDetailContent
 * lays out the text. The three check functions throw when an index or range falls outside a list
 * of the given size and return normally otherwise.
 */
package app.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

/**
 * 条目卡片：dimmed 时卡片背景降低透明度，卡片下方留出 16dp 间距。
 */
@Composable
fun SubjectLabel(
    subject: DoubanSubjectMetadata,
    dimmed: Boolean,
) {
    // Dimming lowers only the container's alpha to 0.65; the text colours inside are not changed
    // by this flag.
    val cardColor = if (dimmed) {
        MaterialTheme.colorScheme.surface.copy(alpha = 0.65f)
    } else {
        MaterialTheme.colorScheme.surface
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor),
    ) {
        SubjectDetailContent(subject = subject)
    }
    // The spacer is emitted beside the card in the caller's layout, so the 16dp gap falls below
    // the card only when that parent stacks its children vertically.
    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
private fun SubjectDetailContent(
    subject: DoubanSubjectMetadata,
) {
    // The 12dp spacing applies between the title and the note, so there is no extra gap when the
    // note is skipped.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = subject.rawTitle,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        // A null, empty or whitespace-only note is skipped. Line feeds become spaces so the note
        // reads as one paragraph, for example "a\nb" shows as "a b".
        subject.note?.takeIf { it.isNotBlank() }?.let { note ->
            Text(
                text = note.replace("\n", " "),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.90f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Valid element indices run from 0 to size − 1. With size 3, index 3 throws, and with size 0 every
 * index throws.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * A position may equal size, meaning the slot after the last element. With size 3, index 3 passes
 * and 4 throws.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * The range is half-open and from == to is allowed. Bounds are checked before order: (2, 5, 3)
 * throws IndexOutOfBoundsException, and (2, 1, 3) throws IllegalArgumentException.
 */
fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}
