/*
 * Orders elements by a strategy picked through kind, which also fixes what delegate and the
 * elements must be; a mismatch fails with ClassCastException inside compare. Most kinds ask the
 * delegate first and fall back to a field of the elements only on a tie. Kinds 7 and 11 take
 * another RecordComparator as delegate, so orderings can be stacked. Kinds 5, 15 and the fallback
 * branch use no delegate comparator and derive keys from the elements directly.
 */
package app.ui.content

import U0.H_2
import app.backup.DetailOrdering
import app.capture.PendingRecordOrder
import app.diagnostics.FailureSignature
import app.diagnostics.PlatformRecord
import app.download.ui.ChildComparator
import app.observe.HistoricalRecord
import app.observe.ZhihuAnswerRef
import app.sorting.BaseComparator
import app.tree.DepthNode
import com.dalvalor.indexrecord.data.model.PendingRecordSnapshot
import com.dalvalor.indexrecord.data.model.UniversalRecord
import java.util.Comparator
import kotlin.reflect.KClass
import kotlin.reflect.KType

class RecordComparator(
    private val kind: Int,
    private val delegate: Any?,
) : Comparator<Any?> {
    /**
     * Shortcut for kind 6: the given comparator decides first, and ties go to H_2.e0 on the c
     * field of each c1.s_2.
     */
    constructor(delegate: Comparator<*>) : this(kind = 6, delegate = delegate)

    override fun compare(a: Any?, b: Any?): Int {
        // Kinds 0-2 (the comment order of the detail screen) stand in
        // src/main/java/app/ui/content/RecordComparator.kt.
        return when (kind) {
            3 -> {
                val result = (delegate as ChildComparator).compare(a, b)
                // On a tie the deeper node comes first: depths 1 for a and 3 for b give
                // 3.compareTo(1) = 1, so b sorts ahead.
                if (result == 0) {
                    (b as DepthNode).depth.compareTo((a as DepthNode).depth)
                } else {
                    result
                }
            }

            4 -> {
                var result = (delegate as DetailOrdering).compare(a, b)
                if (result == 0) {
                    val second = b as HistoricalRecord
                    // On a tie each record counts by the later of updatedAt and createdAt, newest
                    // first: a with 5/9 gives 9, b with 7/3 gives 7, and 7.compareTo(9) = -1 puts
                    // a ahead.
                    val secondLatest = maxOf(second.updatedAt, second.createdAt)
                    val first = a as HistoricalRecord
                    result = secondLatest.compareTo(maxOf(first.updatedAt, first.createdAt))
                }
                result
            }

            5 -> {
                val first = (a as Number).toLong()
                val indexLookup = delegate as n.D_2
                // Elements are numbers widened to Long and ordered by what indexLookup.c returns
                // for each, with no further tiebreak.
                indexLookup.c(first).compareTo(indexLookup.c((b as Number).toLong()))
            }

            6 -> {
                var result = (delegate as Comparator<Any?>).compare(a, b)
                if (result == 0) {
                    val firstNode = (a as c1.s_2).c
                    val secondNode = (b as c1.s_2).c
                    result = H_2.e0.compare(firstNode, secondNode)
                }
                result
            }

            7 -> {
                val result = (delegate as RecordComparator).compare(a, b)
                if (result == 0) {
                    (a as c1.s_2).f.compareTo((b as c1.s_2).f)
                } else {
                    result
                }
            }

            8 -> {
                val result = (delegate as BaseComparator).compare(a, b)
                // compareValues places a null id before any non-null one.
                if (result == 0) compareValues((a as ZhihuAnswerRef).id, (b as ZhihuAnswerRef).id) else result
            }

            9 -> {
                val result = (delegate as BaseComparator).compare(a, b)
                if (result == 0) {
                    compareValues((a as UniversalRecord).platformId, (b as UniversalRecord).platformId)
                } else {
                    result
                }
            }

            10 -> {
                var result = (delegate as BaseComparator).compare(a, b)
                if (result == 0) {
                    // Records without a publish time sort last
                    val firstTime = (a as UniversalRecord).publishTime.takeIf { it > 0L } ?: Long.MAX_VALUE
                    val secondTime = (b as UniversalRecord).publishTime.takeIf { it > 0L } ?: Long.MAX_VALUE
                    result = firstTime.compareTo(secondTime)
                }
                result
            }

            11 -> {
                // Same tiebreak as kind 9, but the first pass is another RecordComparator, so its
                // own kind and tiebreak run before platformId.
                val result = (delegate as RecordComparator).compare(a, b)
                if (result == 0) {
                    compareValues((a as UniversalRecord).platformId, (b as UniversalRecord).platformId)
                } else {
                    result
                }
            }

            12 -> {
                val result = (delegate as BaseComparator).compare(a, b)
                if (result == 0) compareValues((a as FailureSignature).key, (b as FailureSignature).key) else result
            }

            13 -> {
                val result = (delegate as BaseComparator).compare(a, b)
                if (result == 0) compareValues((a as PlatformRecord).platform, (b as PlatformRecord).platform) else result
            }

            14 -> {
                val result = (delegate as PendingRecordOrder).compare(a, b)
                if (result == 0) {
                    compareValues((a as PendingRecordSnapshot).key, (b as PendingRecordSnapshot).key)
                } else {
                    result
                }
            }

            15 -> {
                // Orders type upper bounds by the name of their classifier
                val firstClassifier = (a as KType).classifier
                // Here delegate is the member name and is used only in the error messages; a null
                // classifier on either side throws IllegalStateException.
                val memberName = delegate as String
                if (firstClassifier == null) {
                    error("Upper bounds are always denotable. Upper bounds appear non-denotable for member: '$memberName'")
                }
                // A KClass classifier gives its JVM class name and markdown.Z0_2 gives its n; any
                // other classifier throws, and the two names are then compared in ascending order.
                val firstName = when (firstClassifier) {
                    is KClass<*> -> firstClassifier.java.name
                    is markdown.Z0_2 -> firstClassifier.n
                    else -> error("Unknown upper bound classifier: " + firstClassifier::class)
                }
                val secondClassifier = (b as KType).classifier
                if (secondClassifier == null) {
                    error("Upper bounds are always denotable. Upper bounds appear non-denotable for member: '$memberName'")
                }
                val secondName = when (secondClassifier) {
                    is KClass<*> -> secondClassifier.java.name
                    is markdown.Z0_2 -> secondClassifier.n
                    else -> error("Unknown upper bound classifier: " + secondClassifier::class)
                }
                compareValues(firstName, secondName)
            }

            else -> {
                // Compares by the string form of the selected key
                val first = (a as p7.y_2?)!!
                val selector = delegate as (p7.y_2) -> Any?
                val firstKey = selector(first).toString()
                val second = (b as p7.y_2?)!!
                // Keys compare as text, so keys 10 and 9 give "10" and "9", and 10 sorts first
                // because '1' precedes '9'.
                compareValues(firstKey, selector(second).toString())
            }
        }
    }
}
