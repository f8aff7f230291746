/*
 * Orders a record's replies and flattens a reply tree into display rows in depth-first pre-order,
 * each row carrying its nesting depth.
 */
package app.stats

import app.ui.content.CommentSort
import app.ui.content.PublishTimeDescComparator
import app.ui.content.RecordComparator
import app.ui.content.RecordDetailCommentRow
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.identity
import java.util.ArrayDeque

// The detail screen's comment tree: DetailContent calls sortChildren and collectRows as
// selectComments and appendCommentThread. findTaggedAncestor is in
// src/excluded/java/app/stats/RecordTraversal.kt.
object RecordTraversal {
    fun sortChildren(
        commentSort: CommentSort,
        sortMap: Map<RecordIdentity, Long?>,
        children: List<RecordContent>,
    ): List<RecordContent> = when (commentSort) {
        // The default order nests three RecordComparator instances around sortMap; sortedWith
        // leaves children unchanged and returns a new, stably sorted list.
        CommentSort.DEFAULT -> children.sortedWith(
            RecordComparator(
                1,
                RecordComparator(
                    2,
                    RecordComparator(
                        0,
                        sortMap,
                    ),
                ),
            ),
        )
        CommentSort.LATEST -> children.sortedWith(PublishTimeDescComparator())
    }

    /**
     * Walks iteratively with a deque used as a stack, so deep threads add no recursion depth; set
     * and list belong to the caller and keep their contents across calls.
     */
    fun collectRows(
        set: MutableSet<RecordIdentity>,
        list: ArrayList<RecordDetailCommentRow>,
        map: Map<RecordIdentity?, List<RecordContent>>,
        commentSort: CommentSort,
        sortMap: Map<RecordIdentity, Long?>,
        content: RecordContent,
        missingParentId: String? = null,
        hasInvalidParentChain: Boolean = false,
    ) {
        val deque = ArrayDeque<RecordDetailCommentRow>()
        deque.addLast(RecordDetailCommentRow(content, 0, missingParentId, hasInvalidParentChain))
        while (deque.isNotEmpty()) {
            val row = deque.removeLast()
            // add returns false for an identity already emitted, so duplicates and cycles are
            // skipped and the loop ends. With A having sorted children [B, C], the list becomes A,
            // B, B's subtree, then C.
            if (set.add(row.record.identity)) {
                list.add(row)
                val children = map[row.record.identity].orEmpty()
                val sortedChildren = sortChildren(commentSort, sortMap, children)
                // Pushed in reverse so the first sorted child is visited next.
                for (child in sortedChildren.asReversed()) {
                    // Only the root row keeps missingParentId and hasInvalidParentChain;
                    // descendants get null and false.
                    deque.addLast(RecordDetailCommentRow(child, row.depth + 1, null, false))
                }
            }
        }
    }
}
