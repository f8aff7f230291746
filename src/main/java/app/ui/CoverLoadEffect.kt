/*
 * Skips blank URLs and otherwise runs the cover load on the IO dispatcher, keeping decoding off
 * the caller's thread.
 */
package app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun coverLoadEffect(context: Context, target: MutableState<*>, url: String) {
    if (url.isBlank()) {
        return
    }
    withContext(Dispatchers.IO) {
        loadCoverBitmap(context, url, target)
    }
}
