/*
 * Declares abstract comparison hooks for items, contents and nodes, move and thread-change
 * callbacks, and a helper resolving a view's parent.
 */
package app.stats

import android.view.View
import android.view.ViewParent
import com.dalvalor.indexrecord.R
import w1.DiffContainer
import w1.DiffItem
import w1.DiffNode

abstract class ViewParentLookup {
    abstract fun isSameItem(
        container: DiffContainer,
        first: DiffItem,
        second: DiffItem,
    ): Boolean

    abstract fun areContentsEqual(
        container: DiffContainer,
        first: Any,
        second: Any,
    ): Boolean

    abstract fun isSameDiff(
        container: DiffContainer,
        first: DiffNode,
        second: DiffNode,
    ): Boolean

    abstract fun onMove(
        node: DiffNode,
        next: DiffNode,
    )

    abstract fun onThreadChange(
        node: DiffNode,
        thread: Thread,
    )

    companion object {
        // Prefers view.parent, falling back to the R.id.view_parent tag; the safe cast returns
        // null when neither is a ViewParent.
        fun getViewParent(view: View): ViewParent? =
            (view.parent ?: view.getTag(R.id.view_parent)) as? ViewParent
    }
}
