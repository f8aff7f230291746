package app.stats

import android.view.View
import B5.CommentSort
import B5.PublishTimeDescComparator
import B5.RecordComparator
import B5.RecordDetailCommentRow
import com.dalvalor.indexrecord.R
import com.dalvalor.indexrecord.data.model.RecordContent
import com.dalvalor.indexrecord.data.model.getIdentity
import i3.RecordOwner
import java.util.ArrayDeque

object RecordTraversal {
    fun sortChildren(
        commentSort: CommentSort,
        sortMap: LinkedHashMap<String, List<RecordContent>>,
        children: List<RecordContent>,
    ): List<RecordContent> = when (commentSort) {
        // Three RecordComparator instances, each wrapping the next, with keys 1, 2 and 0 from
        // outermost to innermost.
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

    fun collectRows(
        set: MutableSet<String>,
        list: ArrayList<RecordDetailCommentRow>,
        map: LinkedHashMap<String, List<RecordContent>>,
        commentSort: CommentSort,
        sortMap: LinkedHashMap<String, List<RecordContent>>,
        content: RecordContent,
        missingParentId: String? = null,
        hasInvalidParentChain: Boolean = false,
    ) {
        val deque = ArrayDeque<RecordDetailCommentRow>()
        // Only the root row carries missingParentId and hasInvalidParentChain. Every descendant
        // gets null and false.
        deque.addLast(RecordDetailCommentRow(content, 0, missingParentId, hasInvalidParentChain))
        while (deque.isNotEmpty()) {
            // Taking from the same end that children are pushed to makes the deque a stack, which
            // gives a depth-first pre-order.
            val row = deque.removeLast()
            // set.add is false for an identity already visited, including in earlier calls that
            // share the set. A record reached twice, or through a cycle in map, is therefore
            // listed and expanded only once, so the loop ends.
            if (set.add(row.content.getIdentity())) {
                list.add(row)
                val children = map[row.content.getIdentity()].orEmpty()
                val sortedChildren = sortChildren(commentSort, sortMap, children)
                // Pushed in reverse so the first sorted child is visited next.
                for (child in sortedChildren.asReversed()) {
                    deque.addLast(RecordDetailCommentRow(child, row.depth + 1, null, false))
                }
            }
        }
    }

    fun findTaggedAncestor(view: View): RecordOwner? {
        var current: View? = view
        while (current != null) {
            val taggedOwner = current.getTag(R.id.record_owner) as? RecordOwner
            if (taggedOwner != null) {
                return taggedOwner
            }
            // A view with no attached parent can still be climbed through its view_parent tag. The
            // walk stops at the nearest tagged owner, or returns null at the top.
            current = ViewParentLookup.getViewParent(current) as? View
        }
        return null
    }
}
