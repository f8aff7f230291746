package app.network

import app.search.DownloadAction
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call

/** One model download in flight: its HTTP call, and whether and how it was asked to stop. */
class CoolapkMetadata {
    val callRef = AtomicReference<Call?>()
    val stopped = AtomicBoolean(false)

    @Volatile
    var stopAction: DownloadAction = DownloadAction.PAUSE
        private set

    /** The running read sees [stopped] and ends; cancelling the call also ends a blocked read. */
    fun stop(action: DownloadAction) {
        stopAction = action
        stopped.set(true)
        callRef.get()?.cancel()
    }
}
