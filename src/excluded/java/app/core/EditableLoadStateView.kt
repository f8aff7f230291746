package app.core

import android.text.InputFilter
import app.backup.DetailUiState
import app.backup.FailedState
import app.backup.LoadingState
import app.checks.Preconditions
import app.composable.ComposableLambda
import app.composable.ComposableLambdas
import app.compose.material.AppThemeLocals
import app.compose.material.EditableLoadStateViewRetry
import app.compose.material.ProgressIndicator
import app.compose.material.SurfaceChip
import app.compose.material.TextDisplay
import app.compose.material.ThemeColors
import app.download.ui.DownloadErrorContent
import app.indexrecord.dispatch.ClickAction
import app.lambdas.HashCombiner
import app.stats.SubjectCard
import app.ui.meta.ArrangementPresets
import app.ui.meta.BoxKt
import app.ui.meta.LayoutFactory
import app.ui.meta.SizeModifiers
import app.ui.meta.WeightedModifier
import app.ui.modifier.Alignments
import app.ui.modifier.Modifier
import app.ui.modifier.ModifierCompanion
import app.ui.modifier.ModifierComposer
import app.ui.node.ComposeNodeFactory
import app.ui.node.ComposeNodeSetters

/**
 * Base for a view whose input filters, enabled state and visibility are set through these three
 * operations. The companion holds the load-state layout and the count label.
 */
abstract class EditableLoadStateView {

    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>

    abstract fun setEnabledState(enabled: Boolean)

    abstract fun setVisibleState(visible: Boolean)

    companion object {

        /**
         * 加载中时居中显示进度和提示文字；否则在失败时显示重试条，下方铺满内容。
         */
        @JvmStatic
        fun showLoadState(
            loadState: DetailUiState,
            isRetrying: Boolean,
            onRetry: ClickAction,
            modifier: Modifier,
            content: ComposableLambda,
            composer: androidx.compose.runtime.H_2,
            changed: Int
        ) {
            composer.Z(-1064570011)
            // 参数均未变化且可跳过时直接跳过重组
            if (((changed or (if (composer.f(loadState)) 4 else 2) or (if (composer.g(isRetrying)) 32 else 16) or (if (composer.h(onRetry)) 256 else 128) or (if (composer.f(modifier)) 2048 else 1024)) and 9363) != 9362 || !composer.z()) {
                // fillMaxSize is shared by the outer column and, in the loading branch, by the
                // centering box.
                val fillModifier = SizeModifiers.fillMaxSize
                val columnModifier = modifier.then(fillModifier)
                val columnPolicy = BoxKt.measurePolicy(ArrangementPresets.top, Alignments.start, composer, 0)
                val hashCode = composer.T.hashCode()
                val locals = composer.l()
                val materialized = ModifierComposer.materialize(composer, columnModifier)
                ComposeNodeFactory.instance.javaClass
                val nodeConstructor = ComposeNodeSetters.nodeConstructor
                composer.b0()
                if (composer.S) {
                    composer.k(nodeConstructor)
                } else {
                    composer.l0()
                }
                val measurePolicySetter = ComposeNodeSetters.measurePolicySetter
                androidx.compose.runtime.p_2.G(composer, measurePolicySetter, columnPolicy)
                val localsSetter = ComposeNodeSetters.localsSetter
                androidx.compose.runtime.p_2.G(composer, localsSetter, locals)
                val integer = hashCode
                val keyHashSetter = ComposeNodeSetters.keyHashSetter
                androidx.compose.runtime.p_2.G(composer, keyHashSetter, integer)
                val keyHashApplier = ComposeNodeSetters.keyHashApplier
                androidx.compose.runtime.p_2.C(composer, keyHashApplier)
                val modifierSetter = ComposeNodeSetters.modifierSetter
                androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized)
                // Loading replaces everything, including content. The three p calls after the text
                // close the inner column, the box and this group, in that order.
                if (loadState == LoadingState) {
                    composer.X(2019082119)
                    val emptyModifier = ModifierCompanion.instance
                    val boxPolicy = LayoutFactory.boxPolicy(Alignments.center, false)
                    val hashCode1 = composer.T.hashCode()
                    val locals1 = composer.l()
                    val materialized1 = ModifierComposer.materialize(composer, fillModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, measurePolicySetter, boxPolicy)
                    androidx.compose.runtime.p_2.G(composer, localsSetter, locals1)
                    com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2.p(hashCode1, composer, keyHashSetter, composer, keyHashApplier)
                    androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized1)
                    val centerHorizontally = Alignments.centerHorizontally
                    // Indicator and text are centered horizontally with 12 between them.
                    val columnPolicy1 = BoxKt.measurePolicy(ArrangementPresets.spacedBy(12), centerHorizontally, composer, 54)
                    val hashCode2 = composer.T.hashCode()
                    val locals2 = composer.l()
                    val materialized2 = ModifierComposer.materialize(composer, emptyModifier)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, measurePolicySetter, columnPolicy1)
                    androidx.compose.runtime.p_2.G(composer, localsSetter, locals2)
                    com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2.p(hashCode2, composer, keyHashSetter, composer, keyHashApplier)
                    androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized2)
                    ProgressIndicator.indicator(null, 0L, 0.0F, 0L, 0, 0.0F, composer, 0, 63)
                    TextDisplay.text(StringResources.getString(2131624101, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                    composer.p(true)
                    composer.p(true)
                    composer.p(false)
                } else {
                    // Any state other than LoadingState takes this branch. Only FailedState adds
                    // the retry chip. Every other state shows content alone.
                    composer.X(2019617427)
                    composer.X(2004811972)
                    if (loadState is FailedState) {
                        // The chip takes the container color from the theme colors local, and gets
                        // loadState, onRetry and isRetrying for its content.
                        SurfaceChip.surface(null, null, (composer.j(AppThemeLocals.localColors) as ThemeColors).palette.containerColor, 0L, 0.0F, 0.0F, null, ComposableLambdas.create(1311091381, DownloadErrorContent(2, loadState, onRetry, isRetrying), composer), composer, 12582912, 123)
                    }
                    composer.p(false)
                    if (!(1.0F > 0.0)) {
                        Preconditions.throwIllegalArgument("invalid weight; must be greater than zero")
                    }
                    // A weight of 1 with fill lets content take all the height left under the
                    // optional chip.
                    val weighted = WeightedModifier(SubjectCard.limit(1.0F, Float.MAX_VALUE), true)
                    val boxPolicy = LayoutFactory.boxPolicy(Alignments.topStart, false)
                    val hashCode1 = composer.T.hashCode()
                    val locals1 = composer.l()
                    val materialized1 = ModifierComposer.materialize(composer, weighted)
                    composer.b0()
                    if (composer.S) {
                        composer.k(nodeConstructor)
                    } else {
                        composer.l0()
                    }
                    androidx.compose.runtime.p_2.G(composer, measurePolicySetter, boxPolicy)
                    androidx.compose.runtime.p_2.G(composer, localsSetter, locals1)
                    com.google.android.gms.internal.mlkit_vision_text_bundled_common.I5_2.p(hashCode1, composer, keyHashSetter, composer, keyHashApplier)
                    androidx.compose.runtime.p_2.G(composer, modifierSetter, materialized1)
                    content.invoke(composer, 6)
                    composer.p(true)
                    composer.p(false)
                }
                // Closes the outer column node opened before the branch.
                composer.p(true)
            } else {
                composer.R()
            }
            // The restart scope re-invokes this function with the same arguments, including the
            // original changed flags.
            val scope = composer.r()
            if (scope != null) {
                scope.d = EditableLoadStateViewRetry(loadState, isRetrying, onRetry, modifier, content, changed)
            }
        }

        @JvmStatic
        fun formatLocalCount(count: Int): String {
            return HashCombiner.concat("本地已记录 ", count, " 条")
        }
    }
}
