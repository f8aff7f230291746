/*
 * Forwards a record to handler.push. Every kind value, 0 to 3 or any other, makes the same call,
 * so kind does not change the outcome.
 */
package app.compose.list

import app.backup.RecordHistoryViewModel
import com.dalvalor.indexrecord.data.model.UniversalRecord

class RecordClickHandler(
    private val handler: RecordHistoryViewModel,
    private val kind: Int,
) : (UniversalRecord) -> Unit {
    override fun invoke(record: UniversalRecord) {
        when (kind) {
            0 -> {
                handler.push(record)
            }

            1 -> {
                handler.push(record)
            }

            2 -> {
                handler.push(record)
            }

            3 -> {
                handler.push(record)
            }

            else -> {
                handler.push(record)
            }
        }
    }
}
