/*
 * Shows the card for a record's related target, and does nothing when no related content is given.
 * It derives a RelatedTargetState from whether the target exists and whether the relation is only
 * a reference. It then builds a remembered open callback and passes everything to
 * RelatedRecordRenderer.RelatedRecordCard, followed by a 16f spacer. combineErrors maps a
 * collection through m0(), passes the result to L_2.c, and turns the result into one i7.p_2 value
 * depending on its size.
 */
package app.stats

import androidx.compose.runtime.H_2
import app.detail.RecordEntityCallback
import app.core.RelatedRecordRenderer
import app.observe.RelatedContent
import app.ui.content.DetailContentLambda2
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RelatedTargetState

fun RelatedTargetSection(
    record: DetailRecord,
    related: RelatedContent?,
    onOpenRecord: (DetailRecord) -> Unit,
    composer: H_2,
    changed: Int,
) {
    composer.Z(20267333)
    // Each argument adds its own bit pair: record 4/2, related 32/16, onOpenRecord 256/128. With
    // changed = 0 and nothing differing, dirty is 2|16|128 = 146, which matches the skip test when
    // composer.z() is true.
    val dirty = changed or (if (composer.f(record)) 4 else 2) or (if (composer.f(related)) 32 else 16) or
        (if (composer.h(onOpenRecord)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.z()) {
        composer.R()
    } else {
        // A null related value registers a restart lambda with a trailing 0 and returns before any
        // card or spacer is emitted.
        if (related == null) {
            val earlyScope = composer.r()
            if (earlyScope != null) {
                earlyScope.d = DetailContentLambda2(
                    record,
                    related,
                    onOpenRecord,
                    changed, 0,
                )
            }
            return
        }
        val targetRecord = related.target
        // A missing target is checked first, so a relation marked as a reference but lacking a
        // target still reads as MISSING.
        val relationState = when {
            targetRecord == null -> RelatedTargetState.MISSING
            related.reference -> RelatedTargetState.REFERENCE_ONLY
            else -> RelatedTargetState.RECORDED
        }
        val platform = record.platform
        composer.X(-1571971211)
        // The mask 0x380 equals 256 only when bit 0x100 is set and bits 0x200 and 0x80 are clear.
        // That result, or composer.f(targetRecord), forces a new RecordEntityCallback.
        val changedOnOpen = ((dirty and 0x380) == 256) or composer.f(targetRecord)
        var openRecord = composer.L()
        if (changedOnOpen || openRecord == androidx.compose.runtime.j_2.a) {
            openRecord = RecordEntityCallback(
                targetRecord,
                onOpenRecord, 1,
            )
            composer.i0(openRecord)
        }
        val onOpenFinalRecord = openRecord as () -> Unit
        composer.p(false)
        RelatedRecordRenderer.RelatedRecordCard(
            targetRecord,
            related.relation,
            relationState,
            platform,
            onOpenFinalRecord,
            null,
            composer,
            0,
            32,
        )
        z.c_2.h(composer, z.y0_2.e(t0.n_2.a, 16f))
    }
    val e = composer.r()
    if (e != null) {
        e.d = DetailContentLambda2(
            record,
            related,
            onOpenRecord,
            changed, 1,
        )
    }
}

fun combineErrors(
    message: String,
    types: Collection<p7.y_2>,
): i7.p_2 {
    val combined = types.map { it.m0() }
    val errors = app.core.L_2.c(combined)
    // Zero results give i7.o_2.b and one result is returned as is. With three results, all three
    // go into an i7.a_2 built with message, and that value is then wrapped in i7.l_2.
    val finalResult = when (errors.l) {
        0 -> i7.o_2.b
        1 -> (errors.get(0) as i7.p_2)
        else -> i7.a_2(message, (errors as Collection<i7.p_2>).toTypedArray())
    }
    return when (errors.l > 1) {
        true -> i7.l_2(finalResult)
        else -> finalResult
    }
}
