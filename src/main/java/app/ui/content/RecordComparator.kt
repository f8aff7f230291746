package app.ui.content

import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.identity
import java.util.Comparator

/**
 * kind picks the ordering and fixes what delegate must be. A mismatched delegate or element type
 * fails with ClassCastException during compare.
 * The kinds the app uses (0-2, the comment order of the detail screen); the others are in
 * src/excluded/java/app/ui/content/RecordComparator.kt.
 */
class RecordComparator(
    private val kind: Int,
    private val delegate: Any?,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> {
                // Higher stored sort index comes first
                val second = b as RecordContent
                val sortIndexMap = delegate as LinkedHashMap<*, *>
                // compareValues ranks null lowest, so a record absent from the map sorts after
                // every mapped one. With a at 3 and b at 7, the result is positive and b comes
                // first.
                compareValues(
                    sortIndexMap[second.identity] as Long?,
                    sortIndexMap[(a as RecordContent).identity] as Long?
                )
            }

            1 -> {
                val result = (delegate as RecordComparator).compare(a, b)
                if (result == 0) {
                    // Ties go to ascending platformId.
                    compareValues((a as RecordContent).platformId, (b as RecordContent).platformId)
                } else {
                    result
                }
            }

            2 -> {
                // Newest publish time first
                val result = (delegate as RecordComparator).compare(a, b)
                if (result == 0) {
                    (b as RecordContent).publishTime.compareTo((a as RecordContent).publishTime)
                } else {
                    result
                }
            }

            else -> throw IllegalArgumentException("RecordComparator kind $kind")
        }
    }
}
