/*
 * Maps a related target's state to a notice for display, with null for a recorded target, meaning
 * no notice.
 */
package app.stats

import com.dalvalor.indexrecord.data.model.RelatedTargetState

object RelatedStateMessages {
    internal fun describeState(state: RelatedTargetState): String? {
        return when (state) {
            RelatedTargetState.RECORDED -> null
            RelatedTargetState.REFERENCE_ONLY -> "仅有引用信息，尚未记录目标正文"
            RelatedTargetState.MISSING -> "本地尚未记录关联内容"
        }
    }
}
