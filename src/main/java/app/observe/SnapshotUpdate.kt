package app.observe

import app.backup.LoadStatus
import app.backup.FailedState
import app.backup.Loaded

/** One read of the local store: the loaded value, or the failure that keeps the last one shown. */
class SnapshotUpdate(private val result: Result<Any?>) {
    val loadState: LoadStatus =
        if (result.isSuccess) Loaded else FailedState("无法读取本地记录，请重试")

    @Suppress("UNCHECKED_CAST")
    fun <T> applyTo(snapshot: T): T = if (result.isSuccess) result.getOrThrow() as T else snapshot

    companion object {
        fun Failed(error: Throwable) = SnapshotUpdate(Result.failure(error))
    }
}
