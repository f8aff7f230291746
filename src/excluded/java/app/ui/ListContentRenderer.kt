/*
 * Renders one lazy-list or navigation entry per call, with kind choosing how payload and handler
 * are read. Kind 0 treats payload as a list of DetailRecord rows and shows a RecordCard, an 8-unit
 * spacer and a click action built from handler. Kind 1 treats it as a list of HistoryEntry values
 * shown with animated enter and exit. Any other kind treats payload as a BackStack and handler as
 * a StateHolder and renders the given back-stack entry. Both list kinds look up the row by the
 * index argument, so that index must be below the list size.
 */
package app.ui

import androidx.compose.runtime.H_2
import app.backup.HistoryEntry
import app.compose.animation.AnimatedScope
import app.compose.animation.Transitions
import app.compose.animation.VisibilityAnimator
import app.compose.lambda.ComposableLambdaKt
import app.compose.layout.ColumnKt
import app.compose.layout.SizeModifiers
import app.compose.modifier.ModifierCompanion
import app.compose.saveable.StateHolder
import app.detail.RecordClickAction
import app.lambdas.LazyItemScope
import app.nav.EntryEffect
import app.screens.EntryContent
import app.state.BackStack
import app.state.BackStackEntry
import app.stats.RecordCard
import app.ui.content.HistoryEntryContent
import com.dalvalor.indexrecord.data.model.DetailRecord

/**
 * The fields are untyped, so a mismatch between kind and the stored payload or handler type only
 * surfaces as a ClassCastException inside invoke.
 */
class ListContentRenderer(
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
    @JvmField val handler: Any?
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    override fun invoke(scopeArg: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = scopeArg as LazyItemScope
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                // dirty flags: bits 1-2 for the scope, bits 4-5 for the index
                var dirty: Int
                if ((changed and 6) == 0) {
                    dirty = (if (composer.f(scope)) 4 else 2) or changed
                } else {
                    dirty = changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                // The second argument is true unless bits 1, 4 and 7 are all set while bit 0 is
                // clear; with changed 128, an unreported scope adds 2 and an unreported index adds
                // 16, giving 146, so false is passed.
                if (composer.O(dirty and 1, (dirty and 0x93) != 146)) {
                    val record = (payload as List<*>)[index] as DetailRecord
                    composer.X(1724161813)
                    composer.X(-914211718)
                    val onRecordClick = handler as Function1<*, *>
                    val inputsChanged = composer.f(onRecordClick) or composer.f(record)
                    var clickAction = composer.L()
                    // A new RecordClickAction wrapping the handler and this row's record is built
                    // and passed to composer.i0 only when the handler or record reports a change
                    // or composer.L() returned j_2.a; otherwise the object from L() is used as is.
                    if (inputsChanged || clickAction == androidx.compose.runtime.j_2.a) {
                        clickAction = RecordClickAction(onRecordClick, 1, record)
                        composer.i0(clickAction)
                    }
                    val onClick = clickAction as Function0<*>
                    // This is the first of two p(false) calls in this branch, one for each X call
                    // made above.
                    composer.p(false)
                    RecordCard.show(record, onClick, composer, 0)
                    ColumnKt.spacer(composer, SizeModifiers.height(ModifierCompanion.INSTANCE, 8))
                    composer.p(false)
                } else {
                    composer.R()
                }
                return Unit
            }
            1 -> {
                val scope = scopeArg as LazyItemScope
                val index = (indexArg as Number).toInt()
                val composer = composerArg as H_2
                val changed = (changedArg as Number).toInt()
                var dirty: Int
                if ((changed and 6) == 0) {
                    dirty = (if (composer.f(scope)) 4 else 2) or changed
                } else {
                    dirty = changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                if (composer.O(dirty and 1, (dirty and 0x93) != 146)) {
                    val entry = (payload as List<*>)[index] as HistoryEntry
                    composer.X(-1407899894)
                    // Entering combines fade-in with vertical expansion and exiting combines
                    // fade-out with vertical shrinking; the row body is HistoryEntryContent built
                    // from the entry and the handler cast to Function1.
                    VisibilityAnimator.animate(
                        true,
                        null,
                        Transitions.fadeIn(null, 3).plus(Transitions.expandVertically(null, 15)),
                        Transitions.fadeOut(null, 3).plus(Transitions.shrinkVertically(null, 15)),
                        null,
                        ComposableLambdaKt.remember(875253278, HistoryEntryContent(entry, 3, handler as Function1<*, *>), composer),
                        composer,
                        200070,
                        18
                    )
                    composer.p(false)
                } else {
                    composer.R()
                }
                return Unit
            }
            else -> {
                scopeArg as AnimatedScope
                val entry = indexArg as BackStackEntry
                val composer = composerArg as H_2
                (changedArg as Number).toInt()
                composer.X(-1041510416)
                val backStack = payload as BackStack
                val stackChanged = composer.h(backStack) or composer.h(entry)
                val holder = handler as StateHolder
                val inputsChanged = stackChanged or composer.h(holder)
                var effect = composer.L()
                // The effect block is rebuilt when the back stack, the entry or the holder reports
                // a change, or when L() returned j_2.a, so a different entry on the same stack
                // still gets its own EntryEffect.
                if (inputsChanged || effect == androidx.compose.runtime.j_2.a) {
                    effect = EntryEffect(backStack, entry, holder, 21)
                    composer.i0(effect)
                }
                val effectBlock = effect as Function1<*, *>
                composer.p(false)
                androidx.compose.runtime.p_2.c(entry, effectBlock, composer)
                // The entry's content is passed to the holder together with entry.key, and the
                // wrapped lambda builds EntryContent from the same entry and back stack.
                holder.provide(entry.key, ComposableLambdaKt.remember(-1879707558, EntryContent(entry, backStack, 1), composer), composer, 48)
                return Unit
            }
        }
    }
}
