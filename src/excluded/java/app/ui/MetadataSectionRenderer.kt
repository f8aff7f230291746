/*
 * Renders one metadata row of a subject for a lazy list: kind 0 shows InfoRow and any other kind
 * shows SubjectLabel, both fed the same subject and showRating flag.
 */
package app.ui

import androidx.compose.runtime.H_2
import app.lambdas.LazyItemScope
import app.stats.InfoRow
import app.stats.SubjectLabel
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata

class MetadataSectionRenderer(
    @JvmField val subject: DoubanSubjectMetadata,
    @JvmField val showRating: Boolean,
    @JvmField val kind: Int
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                scope as LazyItemScope
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                // Work runs unless (changed and 17) equals 16 and composer.z() is true, so changed
                // 17 always renders while changed 16 leaves the choice to z().
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    InfoRow.show(subject, showRating, composer, 0)
                }
                return Unit
            }
            else -> {
                scope as LazyItemScope
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 17) == 16 && composer.z()) {
                    composer.R()
                } else {
                    SubjectLabel.show(subject, showRating, composer, 0)
                }
                return Unit
            }
        }
    }
}
