/*
 * Maps a stored record and the current search query into the flat presentation object that a list
 * row displays, reading the record's extra metadata per platform and its plain-text body. It also
 * provides a guard that fails fast when a Metadata annotation carries no data1 entries.
 */
package app.stats

import app.categories.ContentCategories
import app.metadata.PlatformMetadata
import app.metadata.RecordContentType
import app.metadata.RecordListPresentation
import app.platform.MetadataMissingException
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.bodyPlainText

/**
 * Returns data1 unchanged when it has at least one entry, and throws MetadataMissingException for
 * an empty array instead of returning it.
 */
fun Metadata.requireData1(): Array<String> {
    val value = data1.ifEmpty { null }
    return value ?: throw MetadataMissingException(
        "Metadata is missing: kotlin.Metadata.data1 must not be an empty array",
        0,
    )
}

fun toListItem(
    record: RecordContent,
    query: String,
): RecordListPresentation {
    val metadata = PlatformMetadata(record.extraMetadata, record.platform)
    val title = resolveTitle(record, metadata)
    val badgeBody = record.bodyPlainText()
    ContentCategories.list
    val pillText = ContentCategories.badgeText(record.platform, record.recordType)

    // Only the exact lowercase platform string twitter sets this to true, so any other spelling
    // gives false.
    val pillDark = record.platform == "twitter"
    val body = resolveBody(record, metadata)
    val subtitle = buildSubtitle(record, metadata)

    val author = formatAuthor(record.authorName)
    val date = formatDate(record.captureTime)

    val reactions = buildReactions(record, RecordContentType.LIST, metadata)

    // A snippet is made only when the query is non-empty and appears in the plain-text body
    // ignoring case, so "Cat" matches "my cat"; otherwise matchPreview is null. Matching uses
    // bodyPlainText, not the body resolved above.
    val matchPreview = query.takeIf { it.isNotEmpty() && badgeBody.contains(it, ignoreCase = true) }
        ?.let { makeSnippet(badgeBody, query) }

    return RecordListPresentation(
        pillText,
        pillDark,
        body,
        subtitle,
        author,
        title,
        date,
        reactions,
        matchPreview,
    )
}
