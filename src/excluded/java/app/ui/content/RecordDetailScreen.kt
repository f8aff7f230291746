/*
 * Content lambda for the record detail screen. It reads the current load state and loading flag
 * and keeps one retry reference to the view model in the composer. It hands these to
 * EditableLoadStateView.showLoadState, together with a value made from innerPadding and content
 * built from DetailContentLambda. Apart from viewModel, uiState and isLoading, the constructor
 * values are only forwarded to DetailContentLambda.
 */
package app.ui.content

import B.G_2
import androidx.compose.runtime.H_2
import androidx.compose.runtime.a0_2
import androidx.compose.runtime.j_2
import app.backup.DetailUiState
import app.backup.RecordViewModel
import app.core.EditableLoadStateView
import app.metadata.ReplySectionPresentation
import com.dalvalor.indexrecord.data.model.DetailRecord
import kotlin.reflect.KFunction0
import z.n0_2

class RecordDetailScreen(
    private val viewModel: RecordViewModel,
    private val uiState: a0_2<DetailUiState>,
    private val isLoading: a0_2<Boolean>,
    private val navigator: G_2,
    private val record: DetailRecord,
    private val onItemClick: Function1<*, *>,
    private val comments: List<RecordDetailCommentRow>,
    private val expandedState: a0_2<Boolean>,
    private val callbacks: ReplySectionPresentation,
    private val onAction: Function2<*, *, *>
) : (n0_2, H_2, Int) -> Unit {
    override fun invoke(innerPadding: n0_2, composer: H_2, changed: Int) {
        var changed = changed
        // Bits 2 and 4 are filled only when both are clear: 4 if composer.f(innerPadding) is true,
        // and 2 otherwise.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.f(innerPadding)) 4 else 2)
        }
        // Masking with 19 keeps bits 1, 2 and 16, so the result is 18 only when bits 2 and 16 are
        // set and bit 1 is clear; changed = 18 is an example.
        if ((changed and 19) == 18 && composer.z()) {
            composer.R()
        } else {
            val detailState = uiState.value.loadState
            val isLoading = this.isLoading.value
            composer.X(438090993)
            val viewModelChanged = composer.h(viewModel)
            var cachedRetry = composer.L()
            // Remember the retry reference until the view model changes
            if (viewModelChanged || cachedRetry == j_2.a) {
                cachedRetry = viewModel::retry
                composer.i0(cachedRetry)
            }
            val retry = cachedRetry as KFunction0<Unit>
            composer.p(false)
            EditableLoadStateView.showLoadState(
                detailState,
                isLoading,
                retry,
                z.c_2.x(t0.n_2.a, innerPadding),
                n0.i.d(
                    530196074, DetailContentLambda(
                        this.navigator,
                        this.record,
                        this.uiState,
                        this.onItemClick,
                        this.comments,
                        this.expandedState,
                        this.callbacks,
                        this.onAction
                    ), composer
                ),
                composer,
                24576
            )
        }
    }
}
