/*
 * Implements a three-argument item body that ignores its first argument and takes a composer and a
 * flag word. It shows the record with content through RecordCard for kind 0, and through
 * RecordDetails for any other kind.
 */
package app.ui.content

import androidx.compose.runtime.H_2
import app.stats.RecordCardKt
import app.stats.RecordCardKt2
import com.dalvalor.indexrecord.data.model.DetailRecord

/** Lazy list item body showing the captured record. */
class DetailItemLambda(
    @JvmField val record: DetailRecord,
    @JvmField val content: (Any?, Any?) -> Any?,
    @JvmField val kind: Int,
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        return when (kind) {
            0 -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                // The body is skipped only when the flag word masked with 0x11 equals 16 and
                // composer.z() is true. Flags of 16 or 48 may skip, while 17 always composes.
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    RecordCardKt.RecordCard(record, content, composer, 48)
                }
                Unit
            }
            else -> {
                val composer = p2 as H_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.z()) {
                    composer.R()
                } else {
                    RecordCardKt2.RecordDetails(record, content, composer, 48)
                }
                Unit
            }
        }
    }
}
