/*
 * Draws the actions row of a record's top bar, with the record header followed by platform actions
 * for the record source and the detail's platform. Every caseId value runs identical code, so the
 * case number changes nothing that is drawn. Each branch casts the second argument to H_2 and the
 * third to a flag integer. When the flags masked with 0x11 equal 16 and h.z() is true, it calls
 * h.R() instead of drawing. All branches return Unit.
 */
package app.detail

import androidx.compose.runtime.H_2

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord

import layout.RowContentScope
import model.RecordSource
import widgets.PlatformActions
import widgets.RecordViews

/**
 * DetailPageLambda builds these with caseId 0 or 1, and the first argument must be a
 * RowContentScope or the cast throws.
 */
class TopBarLambda(
    val record: UniversalRecord,
    val source: RecordSource,
    val detail: DetailRecord,
    val caseId: Int
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        when (caseId) {
            0 -> {
                val scope = o as RowContentScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    RecordViews.header(record, h, 0)
                    val platform = this.detail.platform
                    PlatformActions.show(source, platform, h, 0)
                }
                return Unit
            }
            1 -> {
                val scope = o as RowContentScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    RecordViews.header(record, h, 0)
                    val platform = this.detail.platform
                    PlatformActions.show(source, platform, h, 0)
                }
                return Unit
            }
            else -> {
                val scope = o as RowContentScope
                val h = o1 as H_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && h.z()) {
                    h.R()
                } else {
                    RecordViews.header(record, h, 0)
                    val platform = this.detail.platform
                    PlatformActions.show(source, platform, h, 0)
                }
                return Unit
            }
        }
    }
}
