/*
 * Builds the list of labelled line-diff sections between an older and a newer snapshot. Fixed
 * fields come first, in a set order. Record type, content format and publish time are converted to
 * display labels before diffing. Custom metadata follows, parsed from each record's extra metadata
 * in the system time zone and sorted by key path, with a placeholder for a side that lacks a key.
 */
package app.backup

import app.core.diffLines
import app.metadata.HistoryMetadataChange
import app.metadata.PostFieldParser
import app.observe.HistoricalRecord
import app.labels.LabelResolver
import java.time.ZoneId

class RecordDiffBuilder(
    private val oldSnapshot: HistoricalRecord,
    private val newSnapshot: HistoricalRecord,
) {
    fun build(): List<HistoryDiffSection> {
        val oldRecord = oldSnapshot.record
        val newRecord = newSnapshot.record
        // A field is dropped only when both sides are equal and blank. For example, "" vs "" is
        // dropped, while "" vs "a" still yields a section.
        val fields = listOf(
            Triple("标题", oldRecord.title, newRecord.title),
            Triple("正文", oldRecord.content, newRecord.content),
            Triple("作者", oldRecord.authorName, newRecord.authorName),
            Triple("作者标识", oldRecord.authorId, newRecord.authorId),
            Triple("作者头像", oldRecord.authorAvatar, newRecord.authorAvatar),
            Triple(
                "记录类型",
                LabelResolver.labelFor(oldRecord.platform, oldRecord.recordType),
                LabelResolver.labelFor(newRecord.platform, newRecord.recordType),
            ),
            Triple("来源应用", oldRecord.sourceApp.orEmpty(), newRecord.sourceApp.orEmpty()),
            Triple("父级标识", oldRecord.parentId, newRecord.parentId),
            Triple(
                "正文格式",
                PostFieldParser.contentFormatLabel(oldRecord.contentFormat),
                PostFieldParser.contentFormatLabel(newRecord.contentFormat),
            ),
            Triple("来源链接", oldRecord.sourceUrl, newRecord.sourceUrl),
            Triple(
                "发布时间",
                PostFieldParser.formatPublishTime(oldRecord.publishTime),
                PostFieldParser.formatPublishTime(newRecord.publishTime),
            ),
        ).filterNot { it.second == it.third && it.second.isBlank() }
            .map { HistoryDiffSection(it.first, diffLines(it.second, it.third)) }

        // Both sides are parsed with the same zone, so unchanged time-valued fields render
        // identically and diff as equal.
        val zone = ZoneId.systemDefault()
        val oldCustom = PostFieldParser.parseFields(
            oldRecord.extraMetadata,
            oldRecord.platform,
            zone,
        )
        val newCustom = PostFieldParser.parseFields(
            newRecord.extraMetadata,
            newRecord.platform,
            zone,
        )
        // The key paths from both sides are unioned, so a key present on only one side still gets
        // a section. Keys are sorted by their raw joined form, not by the displayed public label.
        // Unlike the fixed fields, custom sections are never filtered out, even when unchanged.
        val customSections = (oldCustom.keys + newCustom.keys)
            .sortedWith(compareBy { it.joinToString(" / ") })
            .map { key ->
                val label =
                    "附加信息 · " + key.joinToString(" / ") { PostFieldParser.publicKey(it) }
                HistoryMetadataChange(
                    title = label,
                    before = oldCustom[key] ?: "未记录",
                    after = newCustom[key] ?: "未记录",
                )
            }
            .map { HistoryDiffSection(it.title, diffLines(it.before, it.after)) }
        // Fixed-field sections always come before the custom metadata sections.
        return fields + customSections
    }
}
