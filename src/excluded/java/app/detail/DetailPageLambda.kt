/*
 * Supplies the content of a detail screen's top bar as a two-argument function. Each instance
 * holds a detail record, a retry callback, a universal record, a record source and a case number,
 * and the constructor used decides the case. When invoked, it reads the first argument as an H_2
 * and the second as a flag number. If the flag's low two bits equal 2 and h.z() returns true, it
 * only calls h.R(); otherwise it wraps a TopBarLambda holding the same record data as the actions
 * block and hands that, a title and onRetry to DetailTopBar.show. Both cases return Unit.
 */
package app.detail

import androidx.compose.runtime.H_2

import catalog.Platforms

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord

import composables.ComposableBlocks
import lazylist.TextJoin
import model.RecordSource
import screens.DetailTopBar

class DetailPageLambda : (Any?, Any?) -> Any? {
    val caseId: Int
    val detail: DetailRecord
    val onRetry: () -> Any?
    val record: UniversalRecord
    val source: RecordSource

    /**
     * Sets case 1, whose title is derived from the detail's platform.
     */
    constructor(detail: DetailRecord, onRetry: () -> Any?, record: UniversalRecord, source: RecordSource) {
        this.caseId = 1
        this.detail = detail
        this.onRetry = onRetry
        this.record = record
        this.source = source
    }

    /**
     * Same fields as the other constructor but in a different parameter order, and that order
     * alone selects case 0 with its fixed title string.
     */
    constructor(onRetry: () -> Any?, record: UniversalRecord, source: RecordSource, detail: DetailRecord) {
        this.caseId = 0
        this.onRetry = onRetry
        this.record = record
        this.source = source
        this.detail = detail
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val source = this.source
        val record = this.record
        val detail = this.detail
        when (caseId) {
            0 -> {
                val h = o as H_2
                if (((o1 as Number).toInt() and 3) == 2 && h.z()) {
                    h.R()
                } else {
                    val actions = ComposableBlocks.create(898939728, TopBarLambda(record, source, detail, 0), h)
                    DetailTopBar.show("\u95ee\u9898\u8be6\u60c5", onRetry, 0L, null, 0L, null, actions, h, 1572870, 60)
                }
                return Unit
            }
            else -> {
                val h = o as H_2
                if (((o1 as Number).toInt() and 3) == 2 && h.z()) {
                    h.R()
                } else {
                    val allPlatforms = Platforms.all
                    // Joins the platform's display name and the type label for this platform and
                    // record type with a middle-dot separator, giving a title like "name · label".
                    val title = TextJoin.concat(Platforms.nameOf(detail.platform), " \u00b7 ",
                            Platforms.typeLabel(detail.platform, detail.recordType))
                    val actions = ComposableBlocks.create(-1834652753, TopBarLambda(record, source, detail, 1), h)
                    DetailTopBar.show(title, onRetry, 0L, null, 0L, null, actions, h, 1572864, 60)
                }
                return Unit
            }
        }
    }
}
