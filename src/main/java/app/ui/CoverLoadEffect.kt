package app.ui

import android.content.Context
import androidx.compose.runtime.a0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun coverLoadEffect(context: Context, target: a0_2<*>, url: String) {
    // An empty or whitespace-only url never starts a load.
    if (url.isBlank()) {
        return
    }
    withContext(Dispatchers.IO) {
        loadCoverBitmap(context, url, target)
    }
}
