/*
 * Defines an abstract base with three abstract hooks (filters, enabled state, visibility) and
 * companion helpers for showing load state. The main helper, showLoadState, picks a layout from
 * the load status. A loading status shows a centered spinner and label. A failure shows an error
 * banner with a retry button above the content, and any other status shows only the content.
 */
package app.core

import android.text.InputFilter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.backup.LoadStatus
import app.backup.FailedState
import app.backup.LoadingState
import com.dalvalor.indexrecord.R

/**
 * Subclasses supply the three hooks; the companion helpers do not call them.
 */
abstract class EditableLoadStateView {

    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>

    abstract fun setEnabledState(enabled: Boolean)

    abstract fun setVisibleState(visible: Boolean)

    companion object {

        /**
         * 加载中时居中显示进度和提示文字；否则在失败时显示重试条，下方铺满内容。
         */
        @Composable
        fun showLoadState(
            loadState: LoadStatus,
            isRetrying: Boolean,
            onRetry: () -> Unit,
            modifier: Modifier,
            content: @Composable () -> Unit,
        ) {
            // The outer column fills the given modifier's bounds, and the branches below decide
            // what goes inside it.
            Column(modifier.fillMaxSize()) {
                // Loading replaces everything, including content.
                if (loadState == LoadingState) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CircularProgressIndicator()
                            Text(stringResource(R.string.detail_loading_local))
                        }
                    }
                } else {
                    // A failed state adds a banner with its message and keeps the content below
                    // it, so stale content stays visible next to the error.
                    if (loadState is FailedState) {
                        Surface(color = MaterialTheme.colorScheme.errorContainer) {
                            Row(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(loadState.message, Modifier.weight(1f))
                                // Retry is disabled while isRetrying is true, so a second tap
                                // cannot start a parallel retry.
                                TextButton(onClick = onRetry, enabled = !isRetrying) {
                                    Text(stringResource(R.string.detail_retry))
                                }
                            }
                        }
                    }
                    // The content takes the height left over after the optional banner, and the
                    // whole height when there is no failure.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        content()
                    }
                }
            }
        }

        @JvmStatic
        fun formatLocalCount(count: Int): String {
            // Example: a count of 3 gives "本地已记录 3 条".
            return "本地已记录 $count 条"
        }
    }
}
