package app.backup

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The search view model's two history signals: each emission on either makes it reload the saved
 * history. [capacity] is how many emissions each buffers.
 */
class NeteaseMetadata(capacity: Int) {
    val pagedResults = MutableSharedFlow<Unit>(extraBufferCapacity = capacity)
    val pageRequests = MutableSharedFlow<Unit>(extraBufferCapacity = capacity)
}
