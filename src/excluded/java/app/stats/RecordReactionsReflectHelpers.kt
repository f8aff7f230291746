package app.stats

import app.metadata.GroupRef
import app.metadata.ItemRef
import app.metadata.MemberRef
import app.reflect.model.ReactionGroup
import app.reflect.model.ReactionItem
import app.reflect.model.ReactionMember

// Reflection helpers that stood at the top of RecordReactions.kt. Nothing calls them, and the
// reference and element types they read are not in the tree.

// Each reference resolves its element by looking up the target type key.
fun GroupRef.toGroupReference(): ReactionGroup =
    findElement(this.value, ReactionGroup.TYPE) as ReactionGroup

fun ItemRef.toItemReference(): ReactionItem =
    findElement(this.value, ReactionItem.TYPE) as ReactionItem

fun MemberRef.toMemberReference(): ReactionMember =
    findElement(this.value, ReactionMember.TYPE) as ReactionMember

