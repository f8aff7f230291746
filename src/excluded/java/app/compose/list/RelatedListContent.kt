/*
 * Composes the padded related-records screen. It remembers a scroll-to-top action and two content
 * lambdas, then passes them, together with the stored fields, to WeightedLayout.invoke. The
 * incoming PaddingValues is the only argument tracked in the dirty flags; every other input comes
 * from fields captured at construction.
 */
package app.compose.list

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import app.capture.ProcessingState
import app.compose.common.WeightedLayout
import app.compose.lambda.ComposableLambdas
import app.detail.ComposeLambda
import app.lambdas.DetailNavigator
import app.ui.content.PaddingValues
import app.ui.content.ScreenRenderer
import app.ui.modifier.Modifiers
import kotlinx.coroutines.CoroutineScope

class RelatedListContent(
    val width: Long,
    val header: ProcessingState,
    val onItemAction: (Any?) -> Unit,
    val records: List<Any?>,
    val enabled: Boolean,
    val scope: CoroutineScope,
    val navigator: DetailNavigator,
    val animationState: State<Boolean>,
    val visibleState: List<Any?>,
    val trailingItems: List<Any?>,
    val onClick: (Any?) -> Unit
) : Function3<PaddingValues, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int) {
        // Mark the padding as changed or unchanged unless the caller already did
        val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(padding)) 4 else 2) else changed
        // Skips only when dirty masked with 0x13 is 18; e.g. changed=16 with unchanged padding
        // gives dirty 18 and may skip, changed padding gives 20 and 20 masked is 16, so it
        // composes.
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = ScreenRenderer.padding(Modifiers.Empty, padding)
            // The animation flag is read once here and passed down as a plain boolean.
            val booleanValue = this.animationState.value
            composer.startReplaceGroup(-797207897)
            val scope = this.scope
            val scopeChanged = composer.changedInstance(scope)
            val navigator = this.navigator
            // The remembered action is rebuilt when the scope instance or the navigator changes,
            // so it never keeps a stale scope or navigator.
            val invalid = scopeChanged or composer.changed(navigator)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Empty) {
                remembered = ScrollToTopAction(scope, navigator, 0)
                composer.updateRememberedValue(remembered)
            }
            val onScrollToTop = remembered as () -> Unit
            composer.endReplaceGroup()
            val visibleState = this.visibleState
            // The header lambda takes visibleState and the navigator under a fixed key, and the
            // list lambda below reads the same two fields again under a different key.
            val headerContent = ComposableLambdas.remember(-1154680631, ComposeLambda(visibleState, 2, navigator), composer)
            val onClick = this.onClick
            val enabled = this.enabled
            val trailingItems = this.trailingItems
            val listNavigator = this.navigator
            val listItems = this.visibleState
            val listContent = ComposableLambdas.remember(1036977473, RelatedListLambda(trailingItems, listNavigator, listItems, onClick, enabled), composer)
            // The stored records and enabled flag go straight into the layout along with the
            // remembered action and both lambdas.
            WeightedLayout.invoke(width, header, onItemAction, modifier, false, false, this.records, this.enabled, booleanValue, onScrollToTop, headerContent, listContent, composer, 1572864, 432, 48)
        }
    }
}
