package app.ui.content

import app.backup.RecordCompareViewModel
import app.observe.RecordFlowSource
import app.sync2.RecordTask
import com.dalvalor.indexrecord.data.model.identity

/**
 * Deferred action selected by [tag]; each tag runs a different callback on [target] and [payload]
 * (the other tags stand in src/excluded/java/app/ui/content/SwitchingTask.kt). 18: the snapshot
 * history of a compare view model's record, read again at each change of the store.
 */
class SwitchingTask(
    val target: Any?,
    val tag: Int,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        when (tag) {
            18 -> {
                val record = (payload as RecordCompareViewModel).record
                val source = target as RecordFlowSource
                val identity = record.identity
                return source.observeRecords(RecordTask(source, 10, identity))
            }
            else -> throw IllegalArgumentException("SwitchingTask $tag")
        }
    }
}
