package app.stats

import android.view.View
import com.dalvalor.indexrecord.R
import i3.RecordOwner

// sortChildren and collectRows (the comment tree of the detail screen) stand in
// src/main/java/app/stats/RecordTraversal.kt.
object RecordTraversal {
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
