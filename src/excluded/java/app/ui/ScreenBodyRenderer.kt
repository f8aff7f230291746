/*
 * Builds the body of the subject-detail screen inside the padding passed as the first argument. It
 * reads the load state from uiState and the refreshing flag, wires a retry callback bound to the
 * view model, and hands all of that to EditableLoadStateView. The view also receives a
 * SubjectDetailContent lambda that gets the fourteen display fields unchanged.
 */
package app.ui

import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import app.compose.lambda.ComposableLambdaKt
import app.compose.layout.ColumnKt
import app.compose.layout.ContentPadding
import app.compose.modifier.ModifierCompanion
import app.lambdas.ListScrollState
import app.core.EditableLoadStateView
import app.state.SubjectDetailUiState
import app.state.SubjectDetailViewModel
import com.dalvalor.indexrecord.data.model.DoubanSubjectMetadata
import kotlin.reflect.KFunction

class ScreenBodyRenderer(
    @JvmField val viewModel: SubjectDetailViewModel,
    @JvmField val uiState: a0_2<*>,
    @JvmField val refreshing: a0_2<*>,
    @JvmField val color: Long,
    @JvmField val listState: ListScrollState,
    @JvmField val subject: DoubanSubjectMetadata,
    @JvmField val showRating: Boolean,
    @JvmField val introExpanded: a0_2<*>,
    @JvmField val relatedItems: List<*>,
    @JvmField val sortByDate: a0_2<*>,
    @JvmField val spanCount: Int,
    @JvmField val spacing: Int,
    @JvmField val limit: Int,
    @JvmField val records: List<*>,
    @JvmField val onRecordClick: Function1<*, *>,
    @JvmField val statusLoaded: a0_2<*>,
    @JvmField val favoriteCount: a0_2<*>
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(paddingArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val innerPadding = paddingArg as ContentPadding
        val composer = composerArg as H_2
        val changed = (changedArg as Number).toInt()
        // Only the padding is tracked: if bits 1-2 of changed are clear, 4 or 2 is added depending
        // on composer.f(innerPadding), so changed 16 with no reported change gives 18, which meets
        // the 0x13 test and leaves the choice to composer.z().
        val dirty = if ((changed and 6) == 0) changed or (if (composer.f(innerPadding)) 4 else 2) else changed
        if ((dirty and 0x13) == 18 && composer.z()) {
            composer.R()
        } else {
            val loadState = (uiState.value as SubjectDetailUiState).loadState
            val isRefreshing = refreshing.value as Boolean
            composer.X(-20737395)
            val viewModel = this.viewModel
            val modelChanged = composer.h(viewModel)
            var retry = composer.L()
            if (modelChanged || retry == androidx.compose.runtime.j_2.a) {
                // retry is a bound reference to viewModel.retry, rebuilt only when composer.h
                // reports a different view model or L() returned j_2.a; the later cast to
                // Function0 requires retry to take no parameters.
                retry = viewModel::retry
                composer.i0(retry)
            }
            val retryFunction = retry as KFunction<*>
            composer.p(false)
            val onRetry = retryFunction as Function0<*>
            val modifier = ColumnKt.withPadding(ModifierCompanion.INSTANCE, innerPadding)
            EditableLoadStateView.show(
                loadState,
                isRefreshing,
                onRetry,
                modifier,
                ComposableLambdaKt.remember(
                    2084433721,
                    SubjectDetailContent(color, listState, subject, showRating, introExpanded, relatedItems, sortByDate, spanCount, spacing, limit, records, onRecordClick, statusLoaded, favoriteCount),
                    composer
                ),
                composer,
                24576
            )
        }
        return Unit
    }
}
